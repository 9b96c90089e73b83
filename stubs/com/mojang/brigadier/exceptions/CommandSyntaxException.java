// Stand-in for Brigadier's command error (Mojang's command library, not served by Maven Central).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
