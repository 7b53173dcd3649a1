/*
 * Reads a page of text aloud through the platform TextToSpeech engine. startReading stores the
 * lines with their chapter and page, then calls initTts. initTts either creates the engine and
 * speaks from its asynchronous onInit callback or, when an engine already exists, speaks at once
 * through speakCurrentPage. keepAwake must be set before the engine is first created for a wake
 * lock and a Wi-Fi lock to be held; shutdown releases them along with the engine, and the next
 * startReading then builds a new engine.
 */
package app.netcache.asset;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.List;
import java.util.Locale;

public class SpeechPlayer {
    /**
     * Read only in onInit and shutdown, so changing it while an engine exists neither acquires nor
     * releases locks.
     */
    public boolean keepAwake;
    public Context context;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public TextToSpeech tts;
    public List<String> texts;

    public int chapter;
    /**
     * Used with chapter in each utterance id; shutdown resets it to -1.
     */
    public int page;

    public SpeechPlayer(Context ctx) {
        this.context = ctx;
        this.keepAwake = false;
    }

    public void initTts(final UtteranceProgressListener listener) {
        if (this.tts == null) {
            this.tts = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    int result;
                    // The progress listener is attached only inside this callback, so a listener
                    // passed to a later startReading while the engine exists is not installed.
                    if (status == 0) {
                        if (SpeechPlayer.this.keepAwake) {
                            try {
                                SpeechPlayer.this.wakeLock = ((PowerManager) SpeechPlayer.this.context.getSystemService("power")).newWakeLock(1, "reader:tts_service");
                                if (SpeechPlayer.this.wakeLock != null) {
                                    SpeechPlayer.this.wakeLock.acquire();
                                    // With reference counting off, one release frees the lock
                                    // regardless of how many acquires happened.
                                    SpeechPlayer.this.wakeLock.setReferenceCounted(false);
                                }
                                SpeechPlayer.this.wifiLock = ((WifiManager) SpeechPlayer.this.context.getSystemService("wifi")).createWifiLock(3, "reader:wifi_service");
                                if (SpeechPlayer.this.wifiLock != null) {
                                    SpeechPlayer.this.wifiLock.acquire();
                                    SpeechPlayer.this.wifiLock.setReferenceCounted(false);
                                }
                            } catch (Throwable th) {
                            }
                        }
                        result = SpeechPlayer.this.tts.setLanguage(Locale.CHINA);
                        // A rejected language is reported to the listener, but speaking still goes
                        // ahead below.
                        if (result == -1 || result == -2) {
                            if (listener != null) {
                                listener.onError("init", 58000901);
                            }
                        }
                        if (listener != null) {
                            SpeechPlayer.this.tts.setOnUtteranceProgressListener(listener);
                        }
                        // An empty utterance with id "init" is queued ahead of the page lines.
                        SpeechPlayer.this.tts.speak("", 0, null, "init");
                        SpeechPlayer.this.speakCurrentPage();
                        return;
                    }
                    // A failed status reports an error to the listener and speaks nothing.
                    if (listener != null) {
                        listener.onError("init", 58000900);
                    }
                }
            });
        } else {
            speakCurrentPage();
        }
    }

    /**
     * 讲text读出来
     */
    public void startReading(List<String> texts, int chapter, int page, UtteranceProgressListener listener) {
        this.texts = texts;
        this.chapter = chapter;
        this.page = page;
        initTts(listener);
    }

    public boolean isReady() {
        return this.tts != null;
    }

    public final void speakCurrentPage() {
        if (this.tts != null && this.texts != null && this.texts.size() > 0) {
            int i = 0;
            while (i < this.texts.size()) {
                // Each line gets its own utterance id, built from chapter, page, line index and
                // line count. Example: chapter 3, page 2 with 5 lines gives
                // "chapter3_page2_line0_5" through "chapter3_page2_line4_5".
                this.tts.speak((CharSequence) this.texts.get(i), 1, null, String.format("chapter%s_page%s_line%s_" + this.texts.size(), new Object[]{Integer.valueOf(this.chapter), Integer.valueOf(this.page), Integer.valueOf(i)}));
                i++;
            }
        }
    }

    public void shutdown() {
        if (this.tts != null) {
            if (this.keepAwake) {
                try {
                    if (this.wakeLock != null) {
                        this.wakeLock.release();
                    }
                    if (this.wifiLock != null) {
                        this.wifiLock.release();
                    }
                } catch (Throwable th) {
                }
            }
            this.tts.setOnUtteranceProgressListener(null);
            this.tts.stop();
            this.tts.shutdown();
            // Clearing tts makes isReady false and lets the next initTts create a fresh engine;
            // chapter is left unchanged.
            this.tts = null;
            this.texts = null;
            this.page = -1;
        }
    }
}
