// Stand-in for Minecraft's namespaced id ("namespace:path").
package net.minecraft.resources;

import java.util.Objects;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    /**
     * No character check is made, whereas Minecraft's constructor rejects a namespace or path
     * containing invalid characters.
     */
    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** "path" alone takes the minecraft namespace. */
    public static ResourceLocation parse(String id) {
        int sep = id.indexOf(':');
        return sep < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, sep), id.substring(sep + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation that && namespace.equals(that.namespace) && path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
