// Stand-in for Minecraft 1.21.1: a namespaced id argument such as minecraft:diamond; an id without
// a namespace is read in the minecraft namespace.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {

    private ResourceLocationArgument() {
    }

    public static ResourceLocationArgument id() {
        return new ResourceLocationArgument();
    }

    public static ResourceLocation getId(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    /**
     * Takes the whole word as a String here, unlike Brigadier's ArgumentType, whose parse reads
     * the id from a StringReader.
     */
    @Override
    public ResourceLocation parse(String word) throws CommandSyntaxException {
        try {
            return ResourceLocation.parse(word);
        } catch (IllegalArgumentException exception) {
            throw new CommandSyntaxException("Invalid ID: " + word);
        }
    }
}
