package com.teltevo;

/**
 * Carries one GUI command and up to three untyped arguments, which receivers must cast.
 */
public class CommandMessage {
    public GuiController.GuiCommand command = GuiController.GuiCommand.NoCommand;

    public Object first = null;
    public Object second = null;
    public Object third = null;

    public CommandMessage(GuiController.GuiCommand comm, Object arg1, Object arg2, Object arg3) {
        command = comm;

        first = arg1;
        second = arg2;
        third = arg3;
    }
}
