/*
 * Static converters that copy fields from one resource-info object into a newly built object of
 * another type, with one method per source and target pair. Each method returns null for a null
 * argument. Otherwise it creates the target and copies values through getters and setters. The
 * methods share no state, and they can be called in any order. Some conversions leave fields out,
 * fill in fixed values (a resource type code, zeros, a fixed catalog string, a null channel id),
 * or choose between two sources, as the cloud-subscription conversion does for the cover and the
 * site id.
 */
package com.gartetor.document;

import android.content.Context;

import com.elnoren.video.document.AudioChannelInfo;
import com.gartetor.resource.ResourcePathGenerator;

public class ClassBridge {
//RssChannelInfo
    public static RssChannelInfo RssCollectionsInfo2RssChannelInfo(RssCollectionsInfo collections){
    	// Stays null when collections is null, so callers must null-check the result; every
    	// converter in this class follows the same pattern.
    	RssChannelInfo channelInfo=null;
    	if(collections!=null){
    		channelInfo=new RssChannelInfo();
    		channelInfo.setUuid(collections.getSiteId());
    		channelInfo.setChannel(collections.getSiteName());
    		channelInfo.setImgUrl(collections.getCover());
    		channelInfo.setResourceType(collections.getResourceType());
    		// The catalog id is stored in the catalog-name field. Other converters also write ids
    		// or a fixed string there: the series id, the audio cataid and the newspaper constant.
    		channelInfo.setCataName(collections.getCataId());
    		channelInfo.setAvailable(collections.getAvailable());
    		channelInfo.setUrl(collections.getUrl());
    		channelInfo.setFocus(collections.getFocus());
    		channelInfo.setNeedLogin(collections.getNeedLogin());
    		channelInfo.setNeedRegist(collections.getNeedRegist());
    		channelInfo.setAccountId(collections.getAccountId());
    		channelInfo.setUseClientTool(collections.getUseClientTool());
    		// The episode comes from the audio-episode count, which
    		// RssCloudSubscriptionInfo2RssCollectionsInfo fills from the subscription's item
    		// count.
    		channelInfo.setEpisode(collections.getAudioEpisode());
    		channelInfo.setMsg(collections.getMsg());
    	}
    	return channelInfo;
    }
    
    /**
     * Unlike the pad variant, this one also copies the url, the login and registration flags and
     * the account id.
     */
    public static RssCollectionsInfo WebAppInfo2RssCollectionsInfoForPhone(WebAppInfo appInfo){
    	RssCollectionsInfo channelInfo=null;
    	if(appInfo!=null){
    		channelInfo=new RssCollectionsInfo();
    		channelInfo.setSiteId(appInfo.getId());
    		channelInfo.setSiteName(appInfo.getName());
    		channelInfo.setAvailable(appInfo.getAvailable());
    		// A web app gets resource type 10 and anything else gets 0; the pad variant uses the
    		// same rule.
    		channelInfo.setResourceType(appInfo.isWebApp()?10:0);
    		channelInfo.setUrl(appInfo.getUrl());
    		channelInfo.setFocus(appInfo.getFocus());
    		channelInfo.setNeedLogin(appInfo.getNeedLogin());
    		channelInfo.setNeedRegist(appInfo.getNeedRegist());
    		channelInfo.setAccountId(appInfo.getAccountId());
    		channelInfo.setUseClientTool(appInfo.getUseClientTool());
    		// The phone logo becomes the cover, and RssCollectionsInfo2WebAppInfoForPhone maps the
    		// cover back to the phone logo, so a round trip keeps it.
    		channelInfo.setCover(appInfo.getPhoneLogo());
    		channelInfo.setMsg(appInfo.getMsg());
    	}
    	return channelInfo;
    }
    
    /**
     * This reverses WebAppInfo2RssCollectionsInfoForPhone for the fields that method copies, but
     * it does not read the resource type. The 10-or-0 web-app code set there is therefore not
     * turned back into a web-app flag here.
     */
    public static WebAppInfo RssCollectionsInfo2WebAppInfoForPhone(RssCollectionsInfo collections, Context context){
    	WebAppInfo webAppInfo=null;
    	if(collections!=null){
    		webAppInfo=new WebAppInfo();
			webAppInfo.setId(collections.getSiteId());
			webAppInfo.setName(collections.getSiteName());
			webAppInfo.setUrl(collections.getUrl());
			webAppInfo.setAvailable(collections.getAvailable());
			webAppInfo.setNeedLogin(collections.getNeedLogin());
			webAppInfo.setNeedRegist(collections.getNeedRegist());
			webAppInfo.setAccountId(collections.getAccountId());
			webAppInfo.setFocus(collections.getFocus());
			webAppInfo.setUseClientTool(collections.getUseClientTool());
			webAppInfo.setPhoneLogo(collections.getCover());
			webAppInfo.setMsg(collections.getMsg());
			
    	}
    	return webAppInfo;
    }
    
    /**
     * This copies fewer fields than the phone variant: the url, the login and registration flags
     * and the account id are never set, so they keep whatever the new object starts with.
     */
    public static RssCollectionsInfo WebAppInfo2RssCollectionsInfoForPad(WebAppInfo appInfo, Context context){
    	RssCollectionsInfo channelInfo=null;
    	if(appInfo!=null){
    		channelInfo=new RssCollectionsInfo();
    		channelInfo.setSiteId(appInfo.getId());
    		channelInfo.setSiteName(appInfo.getName());
    		channelInfo.setAvailable(appInfo.getAvailable());
    		channelInfo.setResourceType(appInfo.isWebApp()?10:0);
    		channelInfo.setFocus(appInfo.getFocus());
    		channelInfo.setUseClientTool(appInfo.getUseClientTool());
    		channelInfo.setCover(appInfo.getPhoneLogo());
    		channelInfo.setMsg(appInfo.getMsg());
    	}
    	return channelInfo;
    }
    
    
//RssSiteInfo
    public static RssSiteInfo RssChannelItemInfo2RssSiteInfo(RssChannelItemInfo item){
    	// The cover comes from getIphCover. RssSiteInfo2RssChannelItemInfo later writes that
    	// single cover into both the adr and iph cover fields.
    	RssSiteInfo site=null;
    	if(item!=null){
    		site=new RssSiteInfo();
    		site.setId(item.getId());
    		site.setTitle(item.getTitle());
    		site.setCover(item.getIphCover());
    		site.setInsertTime(item.getInsertTime());
    		site.setPubData(item.getPubDate());
    		site.setAbstracts(item.getDescription());
    		site.setResourceType(item.getResourceType());
    		site.setSource(item.getSource());
    		site.setSourceUrl(item.getSourceUrl());
    		site.setVersion(item.getVersion());
    	}
    	return site;
    }
    
    /**
     * This differs from RssChannelItemInfo2RssSiteInfo only in also copying the link into
     * articleLink and carrying the reversion value.
     */
    public static NPSiteInfo RssChannelItemInfo2NPSiteInfo(RssChannelItemInfo item){
    	NPSiteInfo site=null;
    	if(item!=null){
    		site=new NPSiteInfo();
    		site.setId(item.getId());
    		site.setTitle(item.getTitle());
    		site.setCover(item.getIphCover());
    		site.setInsertTime(item.getInsertTime());
    		site.setPubData(item.getPubDate());
    		site.setResourceType(item.getResourceType());
    		site.setAbstracts(item.getDescription());
    		site.setArticleLink(item.getLink());
    		site.setSource(item.getSource());
    		site.setSourceUrl(item.getSourceUrl());
    		site.setVersion(item.getVersion());
    		site.setReversion(item.getReVersion());
    	}
    	return site;
	}
    
    /**
     * Unlike the channel-item conversion, this one carries the article body and link but not the
     * resource type.
     */
    public static RssSiteInfo RssNewsDetailInfo2RssSiteInfo(RssNewsDetailInfo item){
    	RssSiteInfo site=null;
    	if(item!=null){
    		site=new RssSiteInfo();
    		site.setId(item.getId());
    		site.setTitle(item.getTitle());
    		site.setCover(item.getIphCover());
    		site.setInsertTime(item.getInsertTime());
    		site.setPubData(item.getPubDate());
    		site.setAbstracts(item.getDescription());
    		site.setArticle(item.getArticle());
    		site.setArticleLink(item.getLink());
    		site.setSource(item.getSource());
    		site.setSourceUrl(item.getSourceUrl());
    		site.setVersion(item.getVersion());
    	}
    	return site;
    }
    
    
//RssChannelItemInfo
    public static RssChannelItemInfo RssSiteInfo2RssChannelItemInfo(RssSiteInfo site){
    	RssChannelItemInfo channelItem=null;
    	if(site!=null){
    		channelItem=new RssChannelItemInfo();
    		channelItem.setAdrCover(site.getCover());
    		// RssSiteInfo has no channel id, so the channel uuid is explicitly set to null instead
    		// of being copied.
    		channelItem.setChnlUuid(null);
    		channelItem.setArticle(site.getArticle());
    		channelItem.setDescription(site.getAbstracts());
    		channelItem.setId(site.getId());
    		channelItem.setInsertTime(site.getInsertTime());
    		channelItem.setIphCover(site.getCover());
    		// The article link becomes the item link, which reverses the link-to-articleLink
    		// mapping in RssChannelItemInfo2NPSiteInfo.
    		channelItem.setLink(site.getArticleLink());
    		channelItem.setResourceType(site.getResourceType());
    		channelItem.setPubDate(site.getPubData());
    		channelItem.setTitle(site.getTitle());
    		channelItem.setSource(site.getSource());
    		channelItem.setSourceUrl(site.getSourceUrl());
    		channelItem.setReVersion(site.getReversion());
    		channelItem.setVersion(site.getVersion());
    	}
    	return channelItem;
    }
    
    /**
     * This uses the same mapping as RssSiteInfo2RssChannelItemInfo, except that the resource type
     * and the reversion are not copied.
     */
    public static RssNewsDetailInfo RssSiteInfo2RssNewsDetailInfo(RssSiteInfo site){
    	RssNewsDetailInfo newsInfo=null;
    	if(site!=null){
    		newsInfo=new RssNewsDetailInfo();
    		newsInfo.setAdrCover(site.getCover());
    		newsInfo.setChnlUuid(null);
    		newsInfo.setDescription(site.getAbstracts());
    		newsInfo.setId(site.getId());
    		newsInfo.setInsertTime(site.getInsertTime());
    		newsInfo.setIphCover(site.getCover());
    		newsInfo.setLink(site.getArticleLink());
    		newsInfo.setPubDate(site.getPubData());
    		newsInfo.setTitle(site.getTitle());
    		newsInfo.setArticle(site.getArticle());
    		newsInfo.setSource(site.getSource());
    		newsInfo.setSourceUrl(site.getSourceUrl());
    		newsInfo.setVersion(site.getVersion());
    	}
    	return newsInfo;
    }
    
    public static RssNewsDetailInfo RssFavoriteInfo2RssNewsDetailInfo(RssFavoriteInfo favorite){
    	RssNewsDetailInfo newsInfo=null;
    	if(favorite!=null){
    		newsInfo=new RssNewsDetailInfo();
    		newsInfo.setAdrCover(favorite.getCover());
    		newsInfo.setChnlUuid(null);
    		newsInfo.setDescription(favorite.getAbstracts());
    		// The favorite's news id becomes the id, and on the next lines its one cover fills
    		// both cover fields.
    		newsInfo.setId(favorite.getNewsId());
    		newsInfo.setInsertTime(favorite.getInsertTime());
    		newsInfo.setIphCover(favorite.getCover());
    		// Here the favorite's detail url is used as the news link.
    		newsInfo.setLink(favorite.getDetailUrl());
    		newsInfo.setPubDate(favorite.getPubData());
    		newsInfo.setTitle(favorite.getTitle());
    		newsInfo.setArticle(favorite.getArticle());
    		newsInfo.setSource(favorite.getSource());
    		newsInfo.setSourceUrl(favorite.getSourceUrl());
    		newsInfo.setVersion(favorite.getVersion());
    	}
    	return newsInfo;
    }
    
    public static RssChannelItemInfo RssFavoriteInfo2RssChannelItemInfo(RssFavoriteInfo favorite){
    	RssChannelItemInfo channelItem=null;
    	if(favorite!=null){
    		channelItem=new RssChannelItemInfo();
    		channelItem.setAdrCover(favorite.getCover());
    		channelItem.setCataId(favorite.getCataId());
    		channelItem.setChnlUuid(favorite.getChnlUuid());
    		channelItem.setDescription(favorite.getAbstracts());
    		channelItem.setId(favorite.getNewsId());
    		channelItem.setInsertTime(favorite.getInsertTime());
    		channelItem.setIphCover(favorite.getCover());
    		// The link is set to null here, and the detail url goes to setDeatilUrl instead, which
    		// differs from RssFavoriteInfo2RssNewsDetailInfo, where the detail url becomes the
    		// link.
    		channelItem.setLink(null);
    		channelItem.setPubDate(favorite.getPubData());
    		channelItem.setResourceType(favorite.getResourceType());
    		channelItem.setTitle(favorite.getTitle());
    		channelItem.setArticle(favorite.getArticle());
    		channelItem.setAuthor(favorite.getAuthor());
    		channelItem.setIsbn(favorite.getIsbn());
    		channelItem.setDeatilUrl(favorite.getDetailUrl());
    		channelItem.setSource(favorite.getSource());
    		channelItem.setSourceUrl(favorite.getSourceUrl());
    		channelItem.setVersion(favorite.getVersion());
    	}
    	return channelItem;
    }
    
//SearchResultInfo  
    public static SearchResultInfo RssChannelItemInfo2SearchResultInfo(RssChannelItemInfo channelItemInfo){
    	SearchResultInfo searchResultInfo=null;
    	if(channelItemInfo!=null){
    		searchResultInfo=new SearchResultInfo();
    		// Some source values fill two target fields: the author goes to both author and kname,
    		// and adrCover goes to both coverUrl and imgLink. The publication date is stored as
    		// the year and the channel uuid as the source.
    		searchResultInfo.setDxid(channelItemInfo.getId());
    		searchResultInfo.setTitle(channelItemInfo.getTitle());
    		searchResultInfo.setAuthor(channelItemInfo.getAuthor());
    		searchResultInfo.setKname(channelItemInfo.getAuthor());
    		searchResultInfo.setIsbn(channelItemInfo.getIsbn());
    		searchResultInfo.setYear(channelItemInfo.getPubDate());
    		searchResultInfo.setDetailUrl(channelItemInfo.getDeatilUrl());
    		searchResultInfo.setIntroduce(channelItemInfo.getDescription());
    		searchResultInfo.setCoverUrl(channelItemInfo.getAdrCover());
    		searchResultInfo.setImgLink(channelItemInfo.getAdrCover());
    		searchResultInfo.setFrom(channelItemInfo.getChnlUuid());
    	}
    	return searchResultInfo;
    }
    
    
    
//RssFavoriteInfo    
    public static RssFavoriteInfo RssNewsDetailInfo2RssFavoriteInfo(RssNewsDetailInfo newsDetail){
    	// Nothing is written back to the favorite's detail url, so a favorite sent through
    	// RssFavoriteInfo2RssNewsDetailInfo and back here loses the link it had.
    	RssFavoriteInfo rssFavoriteInfo=null;
    	if(newsDetail!=null){
    		rssFavoriteInfo=new RssFavoriteInfo();
    		rssFavoriteInfo.setAbstracts(newsDetail.getDescription());
    		rssFavoriteInfo.setArticle(newsDetail.getArticle());
    		// Only the adr cover is read; the iph cover of the detail is ignored.
    		rssFavoriteInfo.setCover(newsDetail.getAdrCover());
    		rssFavoriteInfo.setInsertTime(newsDetail.getInsertTime());
    		rssFavoriteInfo.setNewsId(newsDetail.getId());
    		rssFavoriteInfo.setPubData(newsDetail.getPubDate());
    		rssFavoriteInfo.setTitle(newsDetail.getTitle());
    		rssFavoriteInfo.setResourceType(newsDetail.getResourceType());
    		rssFavoriteInfo.setSource(newsDetail.getSource());
    		rssFavoriteInfo.setSourceUrl(newsDetail.getSourceUrl());
    		rssFavoriteInfo.setChnlUuid(newsDetail.getChnlUuid());
    		rssFavoriteInfo.setCataId(newsDetail.getCataId());
    		rssFavoriteInfo.setVersion(newsDetail.getVersion());
    	}
    	return rssFavoriteInfo;
    }

    
    
//RssCollectionsInfo
    public static RssCollectionsInfo RssCloudSubscriptionInfo2RssCollectionsInfo(
    		RssCloudSubscriptionInfo cloud){
    	RssCollectionsInfo collections=null;
    	if(cloud!=null){
    		collections=new RssCollectionsInfo();
    		collections.setUrl(cloud.getLinkUrl());
    		collections.setDate(cloud.getPubDate());
    		// The local cover path is computed from the uuid for every subscription, but it is
    		// used only in the else branch below. For example, scribe type 3 keeps
    		// cloud.getCover(), while type 1 gets this path.
    		String imgPath=ResourcePathGenerator.getLocalSiteCoverPath(cloud.getUuid());
    		// types 2 and 3 keep the remote cover, the rest use the local cover path
    		if(cloud.getScribeType()==2||
    				cloud.getScribeType()==3){
        		collections.setCover(cloud.getCover());
        	}else{
        		collections.setCover(imgPath);
        	}
    		// The last update, order and offline-read flag start at zero for every converted
    		// subscription.
    		collections.setLastUpdate(0);
    		collections.setOrder(0);
    		collections.setReadOffline(0);
    		// The scribe type is reused directly as the resource type, so the 2 and 3 checked
    		// above become resource types 2 and 3.
    		collections.setResourceType(cloud.getScribeType());
    		// The site id prefers a non-empty uuid and falls back to dxid. If the uuid is empty or
    		// null and dxid is also null, setSiteId is never called.
    		if(cloud.getUuid()!=null&&!cloud.getUuid().equals("")){
    			collections.setSiteId(cloud.getUuid());
    		}else if(cloud.getDxid()!=null){
    			collections.setSiteId(cloud.getDxid());
    		}
    		collections.setSiteName(cloud.getName());
    		// The item count becomes the audio episode, which RssCollectionsInfo2RssChannelInfo
    		// later copies into the channel's episode.
    		collections.setAudioEpisode(cloud.getItemCount());
    	}
    	return collections;
    }
    
    
//RssChannelInfo    
    public static RssChannelInfo NPChannelInfo2RssChannelInfo(NPChannelInfo npChannelInfo){
    	RssChannelInfo rssChannelInfo=null;
    	if(npChannelInfo!=null){
    		rssChannelInfo=new RssChannelInfo();
    		// The catalog name is a fixed string constant for every newspaper channel rather than
    		// a value copied from the source.
    		rssChannelInfo.setCataName("报纸");
    		rssChannelInfo.setChannel(npChannelInfo.getNpName());
    		rssChannelInfo.setUuid(npChannelInfo.getDxid());
    		rssChannelInfo.setImgUrl(npChannelInfo.getCover());
    		rssChannelInfo.setSorder(npChannelInfo.getSorder());
    		// Newspaper channels get the fixed resource type 2, the same value for which the
    		// cloud-subscription conversion keeps the remote cover.
    		rssChannelInfo.setResourceType(2);
    	}
    	return rssChannelInfo;
    }
    
    public static RssChannelInfo VideoChannelInfo2RssChannelInfo(VideoChannelInfo videoChannelInfo){
    	RssChannelInfo rssChannelInfo=null;
    	if(videoChannelInfo!=null){
    		rssChannelInfo=new RssChannelInfo();
    		// The series id is placed in the catalog-name field, and resource type 3 is fixed
    		// below.
    		rssChannelInfo.setCataName(videoChannelInfo.getSeriesId());
    		rssChannelInfo.setChannel(videoChannelInfo.getVideoName());
    		rssChannelInfo.setImgUrl(videoChannelInfo.getCover());
    		rssChannelInfo.setUuid(videoChannelInfo.getDxid());
    		rssChannelInfo.setResourceType(3);
    		rssChannelInfo.setVideoOwner(videoChannelInfo.getAuthor());
    	}
    	return rssChannelInfo;
    }
    
    public static RssChannelInfo AudioChannelInfo2RssChannelInfo(AudioChannelInfo audioChannelInfo){
    	RssChannelInfo rssChannelInfo=null;
    	if(audioChannelInfo!=null){
    		rssChannelInfo=new RssChannelInfo();
    		// The audio cataid becomes the catalog name. Unlike the newspaper and video
    		// converters, no cover image url is set here.
    		rssChannelInfo.setCataName(audioChannelInfo.getCataid());
    		rssChannelInfo.setChannel(audioChannelInfo.getName());
    		rssChannelInfo.setUuid(audioChannelInfo.getDxid());
    		rssChannelInfo.setResourceType(4);
    		// The audio author is stored in the same video-owner field that the video converter
    		// uses.
    		rssChannelInfo.setVideoOwner(audioChannelInfo.getAuthor());
    		rssChannelInfo.setEpisode(audioChannelInfo.getItemCount());
    	}
    	return rssChannelInfo;
    }
}
