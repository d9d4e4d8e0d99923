package com.garbenor.bfm;

import android.content.Context;
import android.media.AudioManager;

import com.garbenor.core.XApplication;

public class SpeakerManager {

	/**
	 * Reflects only calls made through this class. It starts false whatever the device's actual
	 * state.
	 */
	private static boolean isSpeakerOn;
	
	public static void setSpeakerEnable(boolean bEnable){
		AudioManager am = (AudioManager)XApplication.getApplication()
				.getSystemService(Context.AUDIO_SERVICE);
		if(bEnable){
			isSpeakerOn = true;
			am.setSpeakerphoneOn(true);//使用扬声器播放  

			am.setMode(AudioManager.MODE_NORMAL);//正常工作模式  
		}else{
			isSpeakerOn = false;
			am.setSpeakerphoneOn(false);//不使用扬声器播放  
			
			// Turning the speaker off also switches the audio mode to in-communication.
			am.setMode (AudioManager.MODE_IN_COMMUNICATION);//设置成通话模式  
		}
	}
	
	public static boolean isSpeakerEnable(){
		return isSpeakerOn;
	}
}
