/*
 * A media controller that stays on screen and sends the Back key through the activity's own
 * navigation. hide is a no-op, so the controller does not disappear by itself, and hideForAWhile
 * is the way to really hide it. The context must be a MainActivity, because Back handling casts to
 * it.
 */
package com.miterex.android.allmusicdownloader;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.MediaController;

public class MusicController extends MediaController{
    public MusicController(Context context){
        super(context);
    }
    // keep the controller visible
    @Override
    public void hide() {
    }
    public void hideForAWhile(){
        super.hide();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on ACTION_DOWN only, so one press navigates once; the event still reaches
        // MediaController afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            MainActivity activity = (MainActivity) getContext();

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.d("Soundcloud","Current: " + activity.currentFragment);
                // Value 1 is set when a search result opens the track screen, so Back returns to
                // the tabs instead of leaving.
                if(activity.currentFragment == 1) {
                    activity.currentFragment = 0;
                    activity.replaceFragment(activity.tabsFragment);

                }
                else{
                    Log.d("Soundcloud","Backing up");
                    activity.onBackPressed();
                }

            }
        }
        return super.dispatchKeyEvent(event);
    }

    private class IMMResult extends ResultReceiver {
        /**
         * -1 means no result yet; getResult returns it unchanged if nothing arrives within five
         * 100 ms sleeps.
         */
        public int result = -1;
        public IMMResult() {
            super(null);
        }

        @Override
        public void onReceiveResult(int r, Bundle data) {
            result = r;
        }

        // poll result value for up to 500 milliseconds
        public int getResult() {
            try {
                int sleep = 0;
                while (result == -1 && sleep < 500) {
                    Thread.sleep(100);
                    sleep += 100;
                }
            } catch (InterruptedException e) {
                Log.e("IMMResult", e.getMessage());
            }
            return result;
        }
    }
}
