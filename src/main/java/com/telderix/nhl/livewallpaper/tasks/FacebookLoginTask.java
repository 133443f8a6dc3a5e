/*
 * Runs a Facebook login whose real work happens in onPreExecute on the calling thread: with no
 * valid session it opens the authorize dialog asking for publish_stream, otherwise it reports
 * success at once. The background step does nothing, and the result reaches the listener from
 * those callbacks rather than from onPostExecute, so a listener must be set before execute.
 */
package com.telderix.nhl.livewallpaper.tasks;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookLoginTask extends AsyncListenableTask<Void, Void, Boolean>
{
  private final String TAG = "FacebookLoginTask";

  private Activity activity;
  private Facebook fb;

  public FacebookLoginTask(Activity activity, Facebook fb)
  {
    this.activity = activity;
    this.fb = fb;
  }

  @Override
  protected Boolean doInBackground(Void... params)
  {
    // Placeholder result, which the overridden onPostExecute discards.
    return Boolean.FALSE;
  }

  // The listener is notified from onPreExecute or the login dialog instead
  @Override
  protected void onPostExecute(Boolean result)
  {
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();

    if(!fb.isSessionValid())
    {
      fb.authorize(activity, new String[] {"publish_stream"}, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener()
      {
        @Override
        public void onFacebookError(FacebookError e)
        {
          getListener().onFinish(Boolean.FALSE);
        }

        @Override
        public void onError(DialogError e)
        {
          getListener().onFinish(Boolean.FALSE);
        }

        // A completed login reports true and an error false. Cancel leaves the listener uncalled.
        @Override
        public void onComplete(Bundle values)
        {
          getListener().onFinish(Boolean.TRUE);
        }

        @Override
        public void onCancel()
        {
        }
      });
    }
    else
    {
      // An already valid session reports true without showing any dialog.
      getListener().onFinish(Boolean.TRUE);
    }
  }
}
