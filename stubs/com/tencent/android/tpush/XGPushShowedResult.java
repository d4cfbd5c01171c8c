/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves: a notification shown (the stand-in shows none).
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
