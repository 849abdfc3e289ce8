/*
 * Picks the texture a portal should draw with when it counts as a time portal, and returns null
 * otherwise so callers keep their own texture. A colour table keyed by UUID supplies the colour,
 * and lookups use each portal's gun UUID. A per-thread stack records which portal is being drawn,
 * so texture lookups made without a portal reference can still be resolved. beginRendering and
 * endRendering are meant to be called in matched pairs around each portal's drawing.
 */
package net.bridazo.reloaded.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.reloaded.api.TimePortalVisualAccess;

public final class TimePortalVisualState {
    /**
     * Colours are stored already normalised; having a key here also makes a portal with that gun
     * UUID count as a time portal.
     */
    private static final Map<UUID, String> TIME_PORTAL_COLOURS = new HashMap<>();
    /**
     * A per-thread stack lets nested portal rendering resolve to the innermost portal, since peek
     * returns the most recently pushed entry.
     */
    private static final ThreadLocal<Deque<PortalEntity>> RENDERING_PORTALS = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * Overwrites any earlier colour for the same UUID; a null colour is stored as lime by
     * normalise.
     */
    public static void mark(UUID pairUuid, String colour) {
        TIME_PORTAL_COLOURS.put(pairUuid, normalise(colour));
    }

    public static void remove(UUID pairUuid) {
        TIME_PORTAL_COLOURS.remove(pairUuid);
    }

    /**
     * A null portal is ignored and nothing is pushed.
     */
    public static void beginRendering(@Nullable PortalEntity portal) {
        if(portal != null) {
            RENDERING_PORTALS.get().push(portal);
        }
    }

    /**
     * Pops the innermost portal and skips the pop on an empty stack; once the stack is empty the
     * thread-local is dropped, so a fresh deque is created on next use.
     */
    public static void endRendering() {
        Deque<PortalEntity> stack = RENDERING_PORTALS.get();
        if(!stack.isEmpty()) stack.pop();
        if(stack.isEmpty()) RENDERING_PORTALS.remove();
    }

    @Nullable
    public static String getCurrentTexturePath(String originalPath) {
        Deque<PortalEntity> stack = RENDERING_PORTALS.get();
        // With nothing being rendered, null is passed on and getTexturePath returns null.
        return getTexturePath(stack.isEmpty() ? null : stack.peek(), originalPath);
    }

    /**
     * Returns a path in the portalmodreloaded namespace for the portal's colour, or null when the
     * portal isn't a time portal or the computed texture isn't found, so the caller's original
     * texture stays in use.
     */
    @Nullable
    public static String getTexturePath(@Nullable PortalEntity portal, String originalPath) {
        if(!isTimePortal(portal)) return null;

        UUID gunUuid = portal.getGunUUID();
        // A registered colour wins; otherwise the portal's own colour is normalised, e.g.
        // "Dark-Red" becomes "darkred".
        String pairColour = gunUuid == null ? null : TIME_PORTAL_COLOURS.get(gunUuid);
        if(pairColour == null) pairColour = normalise(portal.getColor());

        String target = rectangularTextureFor(originalPath, pairColour);
        ResourceLocation targetResource = new ResourceLocation("portalmodreloaded", target);
        // The path is returned only when the resource lookup succeeds, so a missing colour variant
        // falls back to the original texture.
        return Minecraft.func_71410_x().func_195551_G().func_219533_b(targetResource) ? target : null;
    }

    @Nullable
    public static String getMaskTexturePath(@Nullable PortalEntity portal, String maskId) {
        if(!isTimePortal(portal)) return null;

        // Adds .png when it is missing and accepts only ids under textures/portal/mask, e.g.
        // "textures/portal/mask_a" becomes "textures/portal/mask_a.png"; any other id gives null.
        String target = (maskId.endsWith(".png") ? maskId : maskId + ".png");
        if(!target.startsWith("textures/portal/mask")) return null;
        ResourceLocation targetResource = new ResourceLocation("portalmodreloaded", target);
        return Minecraft.func_71410_x().func_195551_G().func_219533_b(targetResource) ? target : null;
    }

    private static boolean isTimePortal(@Nullable PortalEntity portal) {
        if(portal == null) return false;
        UUID gunUuid = portal.getGunUUID();
        // A portal qualifies either through its own time-portal flag or because its gun UUID has a
        // registered colour.
        return (portal instanceof TimePortalVisualAccess && ((TimePortalVisualAccess) portal).portalmodreloaded$isTimePortal()) ||
                (gunUuid != null && TIME_PORTAL_COLOURS.containsKey(gunUuid));
    }

    /**
     * Swaps the colour in a state-prefixed name and keeps a _spawning suffix, e.g.
     * "textures/portal/opening_blue_spawning" with colour red gives
     * "textures/portal/opening_red_spawning.png".
     */
    private static String rectangularTextureFor(String originalPath, String pairColour) {
        String source = originalPath.endsWith(".png") ? originalPath : originalPath + ".png";
        for(String state : new String[]{ "open", "opening", "closed", "highlight" }) {
            // The trailing underscore stops "open" from matching "opening" paths.
            String prefix = "textures/portal/" + state + "_";
            if(source.startsWith(prefix)) {
                String suffix = source.endsWith("_spawning.png") ? "_spawning.png" : ".png";
                return prefix + pairColour + suffix;
            }
        }
        // A path that matches no known state falls back to the open texture in the pair colour.
        return "textures/portal/open_" + pairColour + ".png";
    }

    private static String normalise(String colour) {
        // Null becomes lime; otherwise the colour is lowercased and every character except a-z and
        // underscore is stripped, so digits and hyphens disappear.
        return colour == null ? "lime" : colour.toLowerCase(Locale.ROOT).replaceAll("[^a-z_]", "");
    }

    private TimePortalVisualState() {
    }
}
