/*
 * Empty Serializable base type extended by MsgGood, MsgPushCard, MsgSystem and MsgVote.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class MsgModel implements Serializable
{
}
