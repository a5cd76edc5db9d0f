/*
 * Stand-in for the speech engine the client drives through NativeSpeechSynthesizer's native
 * methods (the Windows and Mac libraries are not to be had here): each message is spoken by an
 * espeak-ng child process. Start returns at once; pause, resume and stop signal the child.
 * When TTS_WAV_OUT names a file, espeak-ng writes the speech there instead of playing it.
 */
#include <jni.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

#define NATIVE(name) JNICALL Java_net_dalviza_client_tools_tts_NativeSpeechSynthesizer_##name

static pid_t speaker = 0;
static int volume = 100;	/* 0..100 */
static int rate = 0;		/* -10..10 */

static jobject error_code(JNIEnv *env, const char *name)
{
	const char *type = "Lnet/dalviza/client/tools/tts/NativeSpeechSynthesizer$ErrorCode;";
	jclass codes = (*env)->FindClass(env, "net/dalviza/client/tools/tts/NativeSpeechSynthesizer$ErrorCode");
	return (*env)->GetStaticObjectField(env, codes, (*env)->GetStaticFieldID(env, codes, name, type));
}

/* Forgets the child once it has finished speaking. */
static void reap(void)
{
	if (speaker > 0 && waitpid(speaker, NULL, WNOHANG) != 0)
		speaker = 0;
}

JNIEXPORT jobject NATIVE(initialize)(JNIEnv *env, jobject self, jboolean requireVoice)
{
	if (system("espeak-ng --version >/dev/null 2>&1") == 0)
		return error_code(env, "SUCCESS");
	return error_code(env, requireVoice ? "REQUIRED_VOICE_NOT_FOUND" : "PROBLEM_INITIALIZING_SPEECH_API");
}

JNIEXPORT void NATIVE(nativeStop)(JNIEnv *env, jobject self)
{
	reap();
	if (speaker > 0)
	{
		kill(speaker, SIGCONT);
		kill(speaker, SIGTERM);
		waitpid(speaker, NULL, 0);
		speaker = 0;
	}
}

JNIEXPORT void NATIVE(deinitialize)(JNIEnv *env, jobject self)
{
	Java_net_dalviza_client_tools_tts_NativeSpeechSynthesizer_nativeStop(env, self);
}

JNIEXPORT void NATIVE(nativeStartSpeaking)(JNIEnv *env, jobject self, jstring message)
{
	char amplitude[16], speed[16];
	const char *text;
	const char *wav = getenv("TTS_WAV_OUT");
	int wordsPerMinute = 175 + 15 * rate;

	Java_net_dalviza_client_tools_tts_NativeSpeechSynthesizer_nativeStop(env, self);
	snprintf(amplitude, sizeof amplitude, "%d", volume);
	snprintf(speed, sizeof speed, "%d", wordsPerMinute < 80 ? 80 : wordsPerMinute);
	text = (*env)->GetStringUTFChars(env, message, NULL);
	speaker = fork();
	if (speaker == 0)
	{
		/* -m: the message is markup; its tags are not read out */
		if (wav != NULL)
			execlp("espeak-ng", "espeak-ng", "-m", "-a", amplitude, "-s", speed, "-w", wav, "--", text, (char *) NULL);
		else
			execlp("espeak-ng", "espeak-ng", "-m", "-a", amplitude, "-s", speed, "--", text, (char *) NULL);
		_exit(127);
	}
	if (speaker < 0)
		speaker = 0;
	(*env)->ReleaseStringUTFChars(env, message, text);
}

JNIEXPORT void NATIVE(nativePause)(JNIEnv *env, jobject self)
{
	reap();
	if (speaker > 0)
		kill(speaker, SIGSTOP);
}

JNIEXPORT void NATIVE(nativeResume)(JNIEnv *env, jobject self)
{
	reap();
	if (speaker > 0)
		kill(speaker, SIGCONT);
}

JNIEXPORT void NATIVE(nativeSetVolume)(JNIEnv *env, jobject self, jint value)
{
	volume = value;
}

JNIEXPORT void NATIVE(nativeSetRate)(JNIEnv *env, jobject self, jint value)
{
	rate = value;
}
