/*
 * Holds a pay result code and message so that the native payCallBack can be invoked later, on
 * whichever thread runs it.
 */
package org.cocos2dx.DragonSlayer;

final class PayCallbackRunnable implements Runnable {  
    final String retCode;  
    final String retMsg;  
    PayCallbackRunnable(String in_retCode, String in_retMsg)  
    {  
    	retCode = in_retCode;  
    	retMsg = in_retMsg;  
    }  
    @Override
    public void run() {
        SdkJniHelper.payCallBack(retCode, retMsg);
    }  
}
