/*
 * Speaks text through a platform speech library that the class loads once, and exposes one shared
 * instance whose native calls all run on the speech thread. The constructor runs native initialize
 * on that thread and waits for its result code. The speaking, pausing, volume and rate methods
 * only queue their native call and return, so commands execute in the order they were made.
 * reinitialize tears down the current instance through finalize and then builds a new one, and a
 * repeated finalize on the same instance does not deinitialize again.
 */
package net.dalviza.client.tools.tts;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.ClientProperties;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.nativelib.Loader;

public class NativeSpeechSynthesizer implements SpeechSynthesizer
{
    /**
     * Created lazily by getInstance and replaced by reinitialize; it stays null until the first
     * getInstance call.
     */
    private static NativeSpeechSynthesizer instance = null;

    /**
     * Result codes from native initialize; UNHANDLED_EXCEPTION is also set by the constructor when
     * waiting for initialization fails with an exception other than InterruptedException.
     */
    public static enum ErrorCode
    {
        SUCCESS,
        NO_SOUND_CARD,
        SOUND_IS_DISABLED,
        PROBLEM_INITIALIZING_SPEECH_API,
        REQUIRED_VOICE_NOT_FOUND,
        PROBLEM_SELECTING_VOICE,
        UNHANDLED_EXCEPTION
    }

    /**
     * Written on the speech thread while it holds the task's monitor, and read by the constructor
     * after invokeAndWait has left that monitor, so the constructor sees the native result.
     */
    private ErrorCode errorCode;

    /**
     * Volatile so that a finalize on another thread, such as the garbage collector's, sees that
     * reinitialize has already deinitialized this instance.
     */
    private volatile boolean deinitialized = false;

    /**
     * Runs once, when the class is first used. Windows, Mac and Linux each load their library.
     */
    static
    {
        // load the native library
        try
        {
            // Each supported platform loads its own library, and on any other platform nothing is
            // loaded. A load failure becomes an exception only so that it can be logged, so
            // loading the class itself still succeeds.
            if (ClientProperties.isWindowsPlatform())
            {
                if (!Loader.load("tts_win.dll"))
                {
                    throw new RuntimeException("Unable to load tts_win.dll");
                }
            }
            else if (ClientProperties.isMacPlatform())
            {
                if (!Loader.load("libtts_mac.jnilib"))
                {
                    throw new RuntimeException("Unable to load libtts_mac.jnilib");
                }
            }
            else if (ClientProperties.isLinuxPlatform())
            {
                if (!Loader.load("libtts_linux.so"))
                {
                    throw new RuntimeException("Unable to load libtts_linux.so");
                }
            }
        }
        catch (Exception e)
        {
            TestWizard.logError(e);
        }    
    }
    
    public static NativeSpeechSynthesizer getInstance()
    {
        // Created on the first call; later calls return the same object until reinitialize
        // replaces it.
        if (instance == null)
        {
            instance = new NativeSpeechSynthesizer();
        }

        return instance;
    }

    public static void reinitialize()
    {
        try
        {
            if (instance != null)
            {
                // Deinitializes the old instance by calling finalize directly; the deinitialized
                // flag then turns the collector's later finalize of that object into a no-op.
                instance.finalize();
            }
        }
        catch (Throwable t)
        {
            TestWizard.logError(t);
        }

        // Runs even when deinitialization failed, so a fresh native session is always attempted.
        instance = new NativeSpeechSynthesizer();
    }
    
    private NativeSpeechSynthesizer()
    {
        // Flag indicates when a 'wait()' needs to be retried.
        boolean waiting = true;
        
        // Retry the initialization whenever the wait is interrupted.
        while (waiting)
        {
            try
            {
                // Blocks until the speech thread has run initialize, so native setup happens on
                // the same thread as every later native call.
                NativeSpeechThread.invokeAndWait(
                    new Runnable()
                    {
                        public void run()
                        {
                            // The ttsRequireVoice value goes through Boolean.valueOf, so only the
                            // text true in any letter case makes initialize require the voice. Any
                            // other value, including null, passes false.
                            NativeSpeechSynthesizer.this.errorCode = 
                                    NativeSpeechSynthesizer.this.
                                            initialize(Boolean.valueOf(TestResources.getString("ttsRequireVoice")));
                        }
                    }
                );
                waiting = false;
            }
            catch (InterruptedException e)
            {
                TestWizard.logError(e);
                // An interrupted wait goes round the loop again and queues a new initialization
                // task.
                waiting = true;
            }
            catch (Exception e)
            {
                TestWizard.logError(e);
                errorCode = ErrorCode.UNHANDLED_EXCEPTION;
                waiting = false;
            }
        }

        // A failure is only reported on standard error; the instance is still created, and callers
        // can check getErrorCode.
        if (errorCode != ErrorCode.SUCCESS)
        {
            System.err.println("Initialize: " + errorCode);
        }
    }
    
    private native ErrorCode initialize(boolean requireVoice);
    private native void deinitialize();

    public ErrorCode getErrorCode()
    {
        return errorCode;
    }

    private native void nativeStartSpeaking(String message);
    private native void nativePause();
    private native void nativeResume();
    private native void nativeStop();
    private native void nativeSetVolume(int volume);
    private native void nativeSetRate(int rate);

    // these methods create an unnamed inner class that wraps the native call;
    // in so doing, they ensure that TTS calls are handled asynchronously
    public void startSpeaking(final String message)
    {
        // send the runnable to the NativeSpeechThread
        NativeSpeechThread.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    NativeSpeechSynthesizer.this.nativeStartSpeaking(message);
                }
            }
        );
    }
    
    /**
     * Queues nativeStop and returns at once; it runs after any command queued earlier, such as a
     * preceding startSpeaking.
     */
    public void stop()
    {
        NativeSpeechThread.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    NativeSpeechSynthesizer.this.nativeStop();
                }
            }
        );
    }
    
    public void pause()
    {
        NativeSpeechThread.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    NativeSpeechSynthesizer.this.nativePause();
                }
            }
        );
    }

    public void resume()
    {
        NativeSpeechThread.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    NativeSpeechSynthesizer.this.nativeResume();
                }
            }
        );
    }

    /**
     * The volume, like the rate in setRate, is passed to the native call unchanged, and no range
     * is checked here.
     */
    public void setVolume(final int volume)
    {
        NativeSpeechThread.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    NativeSpeechSynthesizer.this.nativeSetVolume(volume);
                }
            }
        );
    }

    public void setRate(final int rate)
    {
        NativeSpeechThread.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    NativeSpeechSynthesizer.this.nativeSetRate(rate);
                }
            }
        );
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Guards against a second deinitialize when reinitialize has already called finalize on
        // this instance.
        if (deinitialized)
        {
            return;
        }
        deinitialized = true;
        // Waits for the speech thread, so native teardown has finished before finalize returns,
        // and in reinitialize before the new instance initializes.
        NativeSpeechThread.invokeAndWait(
            new Runnable()
            {
                public void run()
                {
                    NativeSpeechSynthesizer.this.deinitialize();
                }
            }
        );
    }
}
