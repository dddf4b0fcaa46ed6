/*
 * Stand-in for the JPush SDK's alias callback (stubs/sdk/cn/jpush/android/api/JPushInterface.java).
 */
package cn.jpush.android.api;

public interface TagAliasCallback {
}
