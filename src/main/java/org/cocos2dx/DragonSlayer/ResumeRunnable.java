/*
 * Runnable that calls myResume on the activity held in SdkJniHelper.context when it runs.
 */
package org.cocos2dx.DragonSlayer;

class ResumeRunnable implements Runnable {
    final Object outer;

    ResumeRunnable(Object in_outer) {
    	outer = in_outer;
    }

    @Override
    public void run() {
    	SdkJniHelper.context.myResume();
    }
}
