/* Stand-in for the native cocos2d-x game (libgame.so): it takes the payment notice and does nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_galvitec_billing_Billing_paymentDone(JNIEnv *env, jobject billing) {
}
