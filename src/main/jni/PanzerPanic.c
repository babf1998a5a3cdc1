/*
 * libPanzerPanic: the native draw calls of Battlefield and Texture2D.
 * Both draw through the GL object of the current frame (RenderThread.getGL()) and call it
 * through the GL10 / GL11 interfaces, so any object implementing them takes the calls.
 */
#include <jni.h>
#include "com_hg_panzerpanic_game_object_Battlefield.h"
#include "com_hg_panzerpanic_gfx_util_Texture2D.h"

#define GL_TRIANGLE_STRIP 0x0005
#define GL_TEXTURE_2D     0x0DE1
#define GL_FLOAT          0x1406
#define GL_ARRAY_BUFFER   0x8892

#define GL10 "javax/microedition/khronos/opengles/GL10"
#define GL11 "javax/microedition/khronos/opengles/GL11"

static jobject getGL(JNIEnv *env)
{
	jclass rt = (*env)->FindClass(env, "com/hg/panzerpanic/game/RenderThread");
	jmethodID m = (*env)->GetStaticMethodID(env, rt, "getGL", "()L" GL10 ";");
	return (*env)->CallStaticObjectMethod(env, rt, m);
}

/* Draws the battlefield's blotches: pipeline set, each blotch drawn, pipeline reverted. */
JNIEXPORT void JNICALL Java_com_hg_panzerpanic_game_object_Battlefield_doDraw1(JNIEnv *env, jobject thiz)
{
	jobject gl = getGL(env);
	jclass blotchClass = (*env)->FindClass(env, "com/hg/panzerpanic/game/object/Blotch");
	jmethodID config = (*env)->GetStaticMethodID(env, blotchClass, "configRenderPipeline", "(L" GL10 ";)V");
	jmethodID revert = (*env)->GetStaticMethodID(env, blotchClass, "revertRenderPipeline", "(L" GL10 ";)V");
	jmethodID draw = (*env)->GetMethodID(env, blotchClass, "draw", "(L" GL10 ";)V");
	jclass vectorClass = (*env)->FindClass(env, "java/util/Vector");
	jmethodID size = (*env)->GetMethodID(env, vectorClass, "size", "()I");
	jmethodID get = (*env)->GetMethodID(env, vectorClass, "get", "(I)Ljava/lang/Object;");
	jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "blotches", "Ljava/util/Vector;");
	jobject blotches = (*env)->GetObjectField(env, thiz, field);
	jint i, n = (*env)->CallIntMethod(env, blotches, size);

	(*env)->CallStaticVoidMethod(env, blotchClass, config, gl);
	for (i = 0; i < n; i++) {
		jobject blotch = (*env)->CallObjectMethod(env, blotches, get, i);
		(*env)->CallVoidMethod(env, blotch, draw, gl);
		(*env)->DeleteLocalRef(env, blotch);
		if ((*env)->ExceptionCheck(env))
			return;
	}
	(*env)->CallStaticVoidMethod(env, blotchClass, revert, gl);
}

/* Draws the texture's quad from its two buffer objects as a four-vertex triangle strip. */
JNIEXPORT void JNICALL Java_com_hg_panzerpanic_gfx_util_Texture2D_doDraw(JNIEnv *env, jobject thiz,
		jint name, jint vertIndex, jint textIndex)
{
	jobject gl = getGL(env);
	jclass gl10 = (*env)->FindClass(env, GL10);
	jclass gl11 = (*env)->FindClass(env, GL11);
	jmethodID bindTexture = (*env)->GetMethodID(env, gl10, "glBindTexture", "(II)V");
	jmethodID drawArrays = (*env)->GetMethodID(env, gl10, "glDrawArrays", "(III)V");
	jmethodID bindBuffer = (*env)->GetMethodID(env, gl11, "glBindBuffer", "(II)V");
	jmethodID vertexPointer = (*env)->GetMethodID(env, gl11, "glVertexPointer", "(IIII)V");
	jmethodID texCoordPointer = (*env)->GetMethodID(env, gl11, "glTexCoordPointer", "(IIII)V");

	(*env)->CallVoidMethod(env, gl, bindTexture, GL_TEXTURE_2D, name);
	(*env)->CallVoidMethod(env, gl, bindBuffer, GL_ARRAY_BUFFER, vertIndex);
	(*env)->CallVoidMethod(env, gl, vertexPointer, 2, GL_FLOAT, 0, 0);
	(*env)->CallVoidMethod(env, gl, bindBuffer, GL_ARRAY_BUFFER, textIndex);
	(*env)->CallVoidMethod(env, gl, texCoordPointer, 2, GL_FLOAT, 0, 0);
	(*env)->CallVoidMethod(env, gl, drawArrays, GL_TRIANGLE_STRIP, 0, 4);
	(*env)->CallVoidMethod(env, gl, bindBuffer, GL_ARRAY_BUFFER, 0);
}
