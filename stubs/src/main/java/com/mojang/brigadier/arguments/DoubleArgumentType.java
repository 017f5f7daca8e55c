// Stand-in for Brigadier, written from the mod's calls alone: a decimal number no lower than a bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {

    private final double minimum;

    private DoubleArgumentType(double minimum) {
        this.minimum = minimum;
    }

    public static DoubleArgumentType doubleArg(double min) {
        return new DoubleArgumentType(min);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        double value;

        // Only digits, a point and a leading minus, so words like Infinity or 1e9 are refused.
        try {
            if (!word.matches("-?[0-9.]+")) {
                throw new NumberFormatException(word);
            }

            value = Double.parseDouble(word);
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException("Invalid double '" + word + "'");
        }

        if (value < minimum) {
            throw new CommandSyntaxException("Double must not be less than " + minimum + ", found " + word);
        }

        return value;
    }
}
