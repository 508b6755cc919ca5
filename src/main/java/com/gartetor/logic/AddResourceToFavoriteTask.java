/*
 * Adds or removes a favorite resource on a background thread, as chosen by the add flag given at
 * construction. Before adding an item of resource type 13 that has a cover URL, it downloads the
 * page at that URL. It fills in the title, article body and publication text scraped from the
 * HTML, then stores the record; removal deletes by news id.
 */
package com.gartetor.logic;

import com.elnoren.core.util.StringUtil;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

public class AddResourceToFavoriteTask extends MyAsyncTask<RssFavoriteInfo, Void, Boolean>{
	private SqliteFavoriteDao favoriteDao;

	private AsyncTaskListener asyncTaskListener;
	private boolean add = true;
	
	public AddResourceToFavoriteTask(SqliteFavoriteDao favoriteDao, boolean add) {
		this.favoriteDao = favoriteDao;
		this.add = add;
	}

	@Override
	protected Boolean doInBackground(RssFavoriteInfo... params) {
		RssFavoriteInfo favoriteInfo = params[0];
		if(favoriteInfo == null){
			return false;
		}else{
			if(favoriteDao == null){
				return false;
			}else{
				if(add){
					if(favoriteInfo != null && favoriteInfo.getResourceType() == 13){
						int pos = -1;
						if(!StringUtil.isEmpty(favoriteInfo.getCover())){
							String html = NetUtil.getString(favoriteInfo.getCover());
							// The title is taken only when none is set: it is the text between the
							// first <title> and the first </title>, with +7 skipping the opening
							// tag itself.
							if(StringUtil.isEmpty(favoriteInfo.getTitle()) && html.contains("<title>")){
								int startIndex = html.indexOf("<title>")+7;
	    						int endIndex = html.indexOf("</title>");
	    						String title = html.substring(
	    								startIndex,
	    								endIndex);
	    						favoriteInfo.setTitle(title);
	    					}
							// The article runs from the first <p> through the end of the last
							// </p>; +4 keeps the closing tag in the substring.
							if(html.contains("<p>")){
								pos = html.indexOf("<p>");
								int posEnd = html.lastIndexOf("</p>");
								if(pos>-1 && posEnd>-1){
									String article = html.substring(pos, posEnd+4);
		    						favoriteInfo.setArticle(article);
		    					}
							}
							// The publication text is the last text before the final </div> that
							// precedes the first <p>, with &nbsp; removed. For example,
							// "<div>Editor A&nbsp;</div><p>" yields "Editor A".
							if(pos>0){
								String tmp = html.substring(0,pos);
		    					if(tmp.contains("</div>")){
		    						tmp = tmp.substring(0, tmp.lastIndexOf("</div>"));
		    						tmp = tmp.substring(tmp.lastIndexOf(">")+1).trim().replaceAll("&nbsp;", "");
		    						favoriteInfo.setPubData(tmp);
		    					}
							}
						}
					}
				}
				return add ? favoriteDao.insertOrUpdate(favoriteInfo) : favoriteDao.delete(favoriteInfo.getNewsId());
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(asyncTaskListener != null){
			asyncTaskListener.onPostExecute(result);
		}
		asyncTaskListener = null;
	}
	
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
