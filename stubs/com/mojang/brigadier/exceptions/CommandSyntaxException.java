// Stand-in for Brigadier's CommandSyntaxException: a command line or argument that cannot be parsed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
