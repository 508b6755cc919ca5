/*
 * Submits the user's profile fields to the server by filling a request URL from five positional
 * strings, then parses the JSON reply into a PersonalInfoModifyResult. The listener is notified
 * once and then released.
 */
package com.gartetor.logic;

import com.gartetor.WebInterfaces;
import com.gartetor.document.PersonalInfoModifyResult;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;

public class PersonalInfoSubmitTask extends
        MyAsyncTask<String, Void, PersonalInfoModifyResult> {

  private static final String TAG = PersonalInfoSubmitTask.class
          .getSimpleName();

  private AsyncTaskListener asyncTaskListener;

  @Override
  protected PersonalInfoModifyResult doInBackground(String... params) {
    // params must hold at least five entries, in the order name, mobile, school, email, code; with
    // fewer, the array access throws.
    String url = "";
    String name = params[0];
    String mobile = params[1];
    String school = params[2];
    String email = params[3];
    String code = params[4];
    // A null code selects the template without a code. Otherwise the code is inserted first and
    // left unencoded, while the other four values are encoded through NetUtil. Note that both
    // templates take mobile, email, name, school, which differs from the params order.
    if (code == null) {
      url = String.format(WebInterfaces.COMPLETE_USERINFO,
              NetUtil.encodeParamter(mobile), NetUtil.encodeParamter(email),
              NetUtil.encodeParamter(name), NetUtil.encodeParamter(school));
    } else {
      url = String.format(WebInterfaces.COMPLETE_USERINFO_WITH_CODE, code,
              NetUtil.encodeParamter(mobile), NetUtil.encodeParamter(email),
              NetUtil.encodeParamter(name), NetUtil.encodeParamter(school));
    }

    return JsonParser.getPersonInfoModifyResult(url);
  }

  @Override
  protected void onPostExecute(PersonalInfoModifyResult result) {
    super.onPostExecute(result);

    if (asyncTaskListener != null)
      asyncTaskListener.onPostExecute(result);

    // The listener is cleared after its one callback so the finished task keeps no reference to
    // it.
    asyncTaskListener = null;
  }

  @Override
  public AsyncTaskListener getAsyncTaskListener() {
    return asyncTaskListener;
  }

  public void setAsyncTaskListener(AsyncTaskListenerImpl asyncTaskListenerImpl) {
    this.asyncTaskListener = asyncTaskListenerImpl;
  }

}
