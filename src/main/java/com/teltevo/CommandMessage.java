/*
 * Carries one StateMachineClient GUI command with three untyped public argument slots, all set by
 * the single constructor and reassignable afterwards.
 */
package com.teltevo;

public class CommandMessage {
    public StateMachineClient.GuiCommand command = StateMachineClient.GuiCommand.NoCommand;

    public Object second = null;
    public Object third = null;
    public Object fourth = null;

    public CommandMessage(StateMachineClient.GuiCommand comm, Object arg1, Object arg2, Object arg3) {
        command = comm;

        second = arg1;
        third = arg2;
        fourth = arg3;
    }
}
