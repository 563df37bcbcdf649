/*
 * Declares no members of its own. Its type parameters bind a subclass of h_2 to a subclass of g_2,
 * and both share the same two parameters.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public abstract class g_2<MessageType extends h_2<MessageType, BuilderType>, BuilderType extends g_2<MessageType, BuilderType>> implements n1_2 {
}
