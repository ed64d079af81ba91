/*
 * Runs the Android SpeechRecognizer in a loop so spoken sentences can trigger the current page's
 * catalog actions, or, when the catalog allows it, a jump to a spoken page number.
 * startSpeechRecognition stores the action list, builds a recognizer with its listener, mutes the
 * music stream and starts listening. Each result set is matched and then restartSpeechRecognition
 * destroys the recognizer and builds a new one with the same list, so listening continues.
 * stopSpeechRecognition destroys the recognizer and restores the music volume. Matched actions are
 * posted to the handler and passed to activity.processAction.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.Toast;

import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.BaseCatalogAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToPageAction;
import com.zenmeren.cointeractiveviewer.model.library.LibraryCatalog;
import com.zenmeren.commons.utils.LogUtils;

import java.util.ArrayList;

public class CatalogViewerSpeechRecognitionHelper {
	
	private ArrayList<BaseCatalogAction> currentActions;
	private boolean isSpeechRecognizerListening;
	private CatalogViewerActivity activity;
	private Handler handler = new Handler();
	private SpeechRecognizer speechRecognizer;
	private LibraryCatalog catalog;
	/**
	 * Read once in the constructor and written back on every stop, so a volume change made while
	 * the helper exists is replaced by this value.
	 */
	private int previousStreamVolume;
	private AudioManager mAudioManager;
	
	public CatalogViewerSpeechRecognitionHelper(CatalogViewerActivity activity, LibraryCatalog catalog) {
		super();
		this.activity = activity;
		this.catalog = catalog;
		//Muting sound recognition beep hack
		mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		previousStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Start the speech recognition listener
	 */
	public void startSpeechRecognition(ArrayList<BaseCatalogAction> speechRecognizerCurrentActions) {
		// Stored so that restartSpeechRecognition can pass the same list back in.
		this.currentActions = speechRecognizerCurrentActions;
		synchronized (this) {
			// Stopping destroys a recognizer still listening for the previous actions, so a new one is made below
			if (isSpeechRecognizerListening) {
				stopSpeechRecognition();
			}
			// Null on the first call and after any stop; if the device has no recognition service
			// the method returns with nothing listening and the volume left as it was.
			if (speechRecognizer == null) {
				if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
					return;
				}
				speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
				speechRecognizer.setRecognitionListener(new RecognitionListener() {
	
					@Override
					public void onRmsChanged(float rmsdB) {}
	
					@Override
					public void onResults(Bundle results) {
		                ArrayList<String> mResults = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		                ArrayList<String> mResultsUnstable = results.getStringArrayList("android.speech.extra.UNSTABLE_TEXT");
		                if (mResults!=null) {
		                	for (String result:mResults) {
		                		LogUtils.d("onResults " + result.toUpperCase() );
		                	}
		                }
		                if (mResultsUnstable!=null) {
		                	for (String result:mResultsUnstable) {
		                		LogUtils.d("onResults unstable " + result.toUpperCase() );
		                	}
		                }
		                // Matching happens before the restart, and the restart discards this
		                // recognizer and listens again with a new one.
		                processResults(mResults);
		                restartSpeechRecognition();
					}
	
					@Override
					public void onReadyForSpeech(Bundle params) {
						Log.d("MainActivity", "onReadyForSpeech");
					}
	
					@Override
					public void onPartialResults(Bundle partialResults) {
		                ArrayList<String> mResults = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		                ArrayList<String> mResultsUnstable = partialResults.getStringArrayList("android.speech.extra.UNSTABLE_TEXT");
		                if (mResults!=null) {
		                	for (String result:mResults) {
		                		Log.d("MainActivity", "onPartialResults " + result.toUpperCase() );
		                	}
		                }
		                if (mResultsUnstable!=null) {
		                	for (String result:mResultsUnstable) {
		                		Log.d("MainActivity", "onPartialResults unstable " + result.toUpperCase() );
		                	}
		                }
					}
	
					@Override
					public void onEvent(int eventType, Bundle params) {
						Log.d("MainActivity", "onEvent" + eventType);
					}
	
					@Override
					public void onError(int error) {
		                String mError="";
		                // The codes are the SpeechRecognizer ERROR_ constants 1 to 9. Only network
		                // timeout, server, speech timeout and no match restart listening; audio,
		                // client, busy and permission errors are only logged, and code 2 returns
		                // without even logging.
		                switch (error) {
		                case 1:
		                    mError = " network timeout";
		                    restartSpeechRecognition();
		                    break;
		                case 2:
		                	return; //Network errors are ignored
		                case 3:
		                    mError = " audio";          
		                    break;
		                case 4:
		                    mError = " server";
		                    restartSpeechRecognition();
		                    break;
		                case 5:
		                    mError = " client";
		                    break;
		                case 6:
		                    mError = " speech time out";
		                    restartSpeechRecognition();
		                    break;
		                case 7:
		                    mError = " no match";
		                    restartSpeechRecognition();
		                    break;
		                case 8:
		                    mError = " recogniser busy";
		                    break;
		                case 9:
		                    mError = " insufficient permissions";
		                    break;
		                
		                }
		                LogUtils.d("Error: " + error + " - " + mError);
					}
	
					@Override
					public void onEndOfSpeech() {
						// Clearing the flag lets the next start reuse the existing recognizer
						// instead of stopping it first.
						isSpeechRecognizerListening = false;
						LogUtils.d("onEndOfSpeech");
					}
	
					@Override
					public void onBufferReceived(byte[] buffer) {
						LogUtils.d("onBufferReceived");
					}
	
					@Override
					public void onBeginningOfSpeech() {
						LogUtils.d("onBeginningOfSpeech");
						handler.postDelayed(new Runnable() {
							public void run() {
							}
						}, 1000);
					}
				});
			}
			
			// Normally false here, because stopSpeechRecognition above clears it.
			if (!isSpeechRecognizerListening) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "COInteractive");
				// Partial results are requested, but onPartialResults only logs them.
				intent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
				intent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 3000l );
				
				// Music is silenced while listening; stopSpeechRecognition puts the saved volume
				// back.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				
				try {
					if (speechRecognizer!=null) {
						speechRecognizer.startListening(intent);
						// Set only after startListening returns without throwing, so a failed
						// start leaves the helper marked as not listening.
						isSpeechRecognizerListening = true;	
					}
				}catch(Exception e) {
					e.printStackTrace();
				}					
			}
			
		}
	}
	
	/**
	 * Stop the speech recognition listener
	 */
	public void stopSpeechRecognition() {
		synchronized (this) {
			LogUtils.d("Stopping speech recognition");
			if (speechRecognizer != null) {
				// The listener is removed first, so later callbacks from this recognizer no longer
				// reach the code that would restart it.
				speechRecognizer.setRecognitionListener(null);
				speechRecognizer.stopListening();
				isSpeechRecognizerListening = false;
				speechRecognizer.destroy();
				speechRecognizer = null;
			}
			
			// Runs even when no recognizer existed, so every stop restores the volume.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousStreamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}
	
	/**
	 * Restart the text voice listening
	 */
	public void restartSpeechRecognition() {
		LogUtils.d("Restarting speech recognition");
		stopSpeechRecognition();
		startSpeechRecognition(currentActions);
	}
	
	/**
	 * Process the results retrieved from the speech recognition listener
	 */
	private void processResults(ArrayList<String> results) {
		boolean someActionFound = false;
		// The first action in list order whose trigger sentences contain an upper-cased result
		// wins, and at most one action is dispatched. The match is exact: "next page" is found
		// only if "NEXT PAGE" is in the list.
		for (BaseCatalogAction action:currentActions){
			if (someActionFound) {
				break;
			}
	
			for (final String result:results){
				if (action.getTriggerVoiceSentences()!=null && action.getTriggerVoiceSentences().contains(result.toUpperCase())) {
					someActionFound = true;
					// Posted to the handler so the Toast and processAction run on the thread whose
					// looper the handler was created on.
					handler.post(new Runnable() {
		    		    @Override
		    	    	public void run() {
		    		    	Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
		    		    	activity.processAction(action, null, null, null);
		    		    }
		    		});
					break;
				}
			}
		}
		
		// The voice page change is tried only when no action matched; Boolean.TRUE.equals treats a
		// null setting as disabled.
		if (!someActionFound && Boolean.TRUE.equals(catalog.getEnableVoiceChangePage())) {
			//Let's see if "PAGINA X" or "PÁGINA X" was recognized and we can go directly to that number of page
			for (final String result:results){
				String resultUpperCase = result.toUpperCase();
				if (resultUpperCase.startsWith("PAGINA") || resultUpperCase.startsWith("PÁGINA")) {
					// The phrase must be exactly two space-separated words. "PÁGINA 12" parses to
					// 12 and opens numPage 11. A non-numeric word fails to parse, the exception is
					// ignored and the next result is tried, and "PAGINA 1 2" is skipped.
					String[] parts = resultUpperCase.split(" ");
					if (parts.length == 2){
						String pageNumberString = parts[1];
						try {
							final int pageNumber = Integer.parseInt(pageNumberString);
							handler.post(new Runnable() {
				    		    @Override
				    	    	public void run() {
				    		    	GoToPageAction action = new GoToPageAction();
				    		    	action.setNumPage(pageNumber - 1); //Page offset starts at 0
				    		    	Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
				    		    	activity.processAction(action, null, null, null);
				    		    }
				    		});
							// Stops at the first result that parses, so only one page jump is
							// posted.
							break;
						} catch (Exception e) {}
					}
				}
			}
		}
	}
	
}
