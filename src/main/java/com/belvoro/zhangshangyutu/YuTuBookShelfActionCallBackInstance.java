/*
 * Bookshelf callbacks that send the add-book action to the book store screen and search to the
 * content search screen, each with its own transition.
 */
package com.belvoro.zhangshangyutu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gartetor.BookShelfActionCallBackInstance;
import com.belvoro.zhangshangyutu.bookstore.BookStoreActivity;

public class YuTuBookShelfActionCallBackInstance extends
		BookShelfActionCallBackInstance {
	@Override
	public void onAddBookAction(Context context) {
		// The context must be an Activity, because it is cast to apply the transition.
		Intent intent = new Intent(context, BookStoreActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void searchBook(Context context, Intent intent, int requestCode){
		intent.setClass(context, ContentSearchActivity.class);
		intent.putExtra("channel", 8);
		// A negative requestCode opens the search with a plain start; 0 or above uses
		// startActivityForResult with that code.
		if(requestCode > -1){
			((Activity) context).startActivityForResult(intent, requestCode);
		}else{
			context.startActivity(intent);
		}
		((Activity) context).overridePendingTransition(
				R.anim.alpha_in, R.anim.hold);
	}
}
