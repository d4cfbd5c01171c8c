/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves: a click on a notification (the stand-in shows none).
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
