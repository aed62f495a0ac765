// Stand-in for the Oppo push SDK (com.coloros.mcssdk.mode.CommandMessage): a command result from the push client.
package com.coloros.mcssdk.mode;

public class CommandMessage {
}
