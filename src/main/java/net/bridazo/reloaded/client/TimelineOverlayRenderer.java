/*
 * Keeps the client's copy of the timeline boxes sent by the server, plus a locally chosen future
 * blueprint. It draws them as coloured outlines in the world while the player holds a wrench in
 * either hand, and it ray-casts the player's view against them to find the face being looked at.
 * replaceTimelineLayout and setFutureBlueprint build the padded render boxes once, so each frame
 * only culls and draws them. Past boxes and present drafts are cyan, future boxes and other drafts
 * orange, and the blueprint amber. A text warning is drawn when a present draft exists while
 * Fabulous graphics are selected.
 */
package net.bridazo.reloaded.client;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.settings.GraphicsFanciness;
import net.minecraft.item.ItemStack;
import net.minecraft.util.Direction;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.math.vector.Vector3f;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.common.items.WrenchItem;
import net.bridazo.reloaded.network.TimelineOverlayPacket;

/**
 * Client renderer for timeline overlays.
 *
 * <p>Draws the linked-box and draft outlines received from the server, plus the
 * locally selected future blueprint, while the local player is holding a wrench.</p>
 */
@Mod.EventBusSubscriber(modid = "portalmodreloaded", value = Dist.CLIENT)
public final class TimelineOverlayRenderer {
	/**
	 * These are the raw boxes from the server, kept for ray tests and emptiness checks; the list
	 * is replaced as a whole, not edited in place.
	 */
	private static List<TimelineOverlayPacket.LinkBounds> links = new ArrayList<>();
	/**
	 * The present flag on each draft sets its colour and decides whether the Fabulous warning
	 * shows.
	 */
	private static List<TimelineOverlayPacket.DraftBounds> drafts = new ArrayList<>();

	/** Pre-computed bounds so {@link #render} doesn't re-build AABBs every frame. */
	private static List<RenderBounds> renderBounds = new ArrayList<>();

	/**
	 * Blueprint corners are inclusive block positions; both must be non-null for the blueprint to
	 * exist.
	 */
	private static @Nullable BlockPos futureBlueprintMin;
	private static @Nullable BlockPos futureBlueprintMax;
	/**
	 * Padded render box for the blueprint; it is null whenever either corner is null.
	 */
	private static @Nullable RenderBounds futureBlueprintBounds;

	private TimelineOverlayRenderer() {
	}

	/** Replace all known timeline overlay bounds. */
	public static void replaceTimelineLayout(List<TimelineOverlayPacket.LinkBounds> newLinks, List<TimelineOverlayPacket.DraftBounds> newDrafts) {
		// Copies are taken, so later changes to the caller's lists don't change what is drawn or
		// hit-tested.
		links = new ArrayList<>(newLinks);
		drafts = new ArrayList<>(newDrafts);

		// Capacity is two boxes per link (past and future) plus one per draft.
		List<RenderBounds> built = new ArrayList<>(newLinks.size() * 2 + newDrafts.size());
		for(TimelineOverlayPacket.LinkBounds link : newLinks) {
			// The past side of a link is cyan and the future side orange; drafts below reuse these
			// colours according to their present flag.
			built.add(new RenderBounds(link.pastMin, link.pastMax, 0.10f, 0.95f, 1.0f));
			built.add(new RenderBounds(link.futureMin, link.futureMax, 1.0f, 0.45f, 0.05f));
		}
		for(TimelineOverlayPacket.DraftBounds draft : newDrafts) {
			built.add(new RenderBounds(draft.min, draft.max,
					draft.present ? 0.10f : 1.0f,
					draft.present ? 0.95f : 0.45f,
					draft.present ? 1.0f : 0.05f));
		}
		// The finished list replaces the old one in a single assignment.
		renderBounds = built;
	}

	/** Replace the locally selected future-room selection box. */
	public static void setFutureBlueprint(@Nullable BlockPos min, @Nullable BlockPos max) {
		futureBlueprintMin = min;
		futureBlueprintMax = max;
		// A null corner clears the render box, which keeps it consistent with hasFutureBlueprint.
		futureBlueprintBounds = (min == null || max == null) ? null : new RenderBounds(min, max, 1.0f, 0.75f, 0.10f);
	}

	public static boolean hasFutureBlueprint() {
		return futureBlueprintMin != null && futureBlueprintMax != null;
	}

	/**
	 * Returns true as soon as any draft has its present flag set.
	 */
	private static boolean hasPastDraft() {
		for(TimelineOverlayPacket.DraftBounds draft : drafts) {
			if(draft.present) return true;
		}
		return false;
	}

	@SubscribeEvent
	public static void renderFabulousWarning(RenderGameOverlayEvent.Post event) {
		// Draws only during the TEXT overlay pass, so the warning appears once per frame.
		if(event.getType() != RenderGameOverlayEvent.ElementType.TEXT) return;

		Minecraft mc = Minecraft.func_71410_x();
		// The warning needs a player, at least one present draft and Fabulous graphics.
		if(mc.field_71439_g == null || !hasPastDraft() || mc.field_71474_y.field_238330_f_ != GraphicsFanciness.FABULOUS) {
			return;
		}

		String text = FABULOUS_WARNING;
		// Centres the text as (window width − text width) / 2, e.g. 427 and 300 give x 63; it is
		// drawn at y 8 in opaque light red.
		int x = (mc.func_228018_at_().func_198107_o() - mc.field_71466_p.func_78256_a(text)) / 2;
		mc.field_71466_p.func_238421_b_(event.getMatrixStack(), text, x, 8, 0xFFFF5555);
	}

	/** Result of a ray trace against a face of a timeline box. */
	public static final class TimelineFaceHit {
		/**
		 * The block on the hit face, clamped inside the box and pinned to the layer on that face.
		 */
		public final BlockPos pos;
		public final Direction face;
		/** True when the ray starts inside the box. */
		public final boolean insideField;
		/** True when the box is one block tall. */
		public final boolean oneBlockTall;
		/**
		 * Squared distance from the ray start to the hit point, used only to pick the nearest hit.
		 */
		private final double distanceSquared;

		private TimelineFaceHit(BlockPos pos, Direction face, double distanceSquared, boolean insideField, boolean oneBlockTall) {
			this.pos = pos;
			this.face = face;
			this.distanceSquared = distanceSquared;
			this.insideField = insideField;
			this.oneBlockTall = oneBlockTall;
		}
	}

	@Nullable
	public static TimelineFaceHit getLookedAtFutureBlueprintFace(Minecraft mc) {
		// The ray runs from the eye along the look vector for FIELD_INTERACTION_DISTANCE blocks.
		if(mc.field_71439_g == null || !hasFutureBlueprint()) return null;

		Vector3d start = mc.field_71439_g.func_174824_e(1.0F);
		Vector3d end = start.func_178787_e(mc.field_71439_g.func_70676_i(1.0F).func_186678_a(FIELD_INTERACTION_DISTANCE));
		// A null best and Double.MAX_VALUE mean any hit on the blueprint is accepted.
		return closestHit(futureBlueprintMin, futureBlueprintMax, start, end, null, Double.MAX_VALUE);
	}

	@Nullable
	public static TimelineFaceHit getLookedAtLinkedFace(Minecraft mc) {
		if(mc.field_71439_g == null) return null;

		Vector3d start = mc.field_71439_g.func_174824_e(1.0F);
		Vector3d end = start.func_178787_e(mc.field_71439_g.func_70676_i(1.0F).func_186678_a(FIELD_INTERACTION_DISTANCE));
		// The running best is passed through every past and future box, so the nearest face across
		// all links is returned.
		TimelineFaceHit best = null;
		double bestDistanceSquared = Double.MAX_VALUE;
		for(TimelineOverlayPacket.LinkBounds link : links) {
			best = closestHit(link.pastMin, link.pastMax, start, end, best, bestDistanceSquared);
			// The limit is tightened after each box, so a later box must be strictly nearer to
			// replace the current best.
			if(best != null) bestDistanceSquared = best.distanceSquared;
			best = closestHit(link.futureMin, link.futureMax, start, end, best, bestDistanceSquared);
			if(best != null) bestDistanceSquared = best.distanceSquared;
		}
		return best;
	}

	@Nullable
	private static TimelineFaceHit closestHit(BlockPos min, BlockPos max, Vector3d start, Vector3d end, @Nullable TimelineFaceHit best, double bestDistanceSquared) {
		// Unpadded box whose max corner gets +1 so it covers the whole max block, unlike the
		// padded render boxes.
		AxisAlignedBB box = new AxisAlignedBB(min.func_177958_n(), min.func_177956_o(), min.func_177952_p(),
				max.func_177958_n() + 1.0D, max.func_177956_o() + 1.0D, max.func_177952_p() + 1.0D);
		double limit = bestDistanceSquared;
		// All six faces are tested; only a strictly nearer hit replaces best, so on a tie the
		// earlier box and face are kept.
		for(Direction face : Direction.values()) {
			TimelineFaceHit hit = hitPlane(min, max, box, start, end, face);
			if(hit != null && hit.distanceSquared < limit) {
				best = hit;
				limit = hit.distanceSquared;
			}
		}
		return best;
	}

	@Nullable
	private static TimelineFaceHit hitPlane(BlockPos min, BlockPos max, AxisAlignedBB box, Vector3d start, Vector3d end, Direction face) {
		// Parametric ray, point = start + t·direction, solved on the face's axis only.
		Vector3d direction = end.func_178788_d(start);
		double denominator = face.func_176740_k() == Direction.Axis.X ? direction.field_72450_a
				: face.func_176740_k() == Direction.Axis.Y ? direction.field_72448_b : direction.field_72449_c;
		// A ray parallel to the face's plane never crosses it.
		if(Math.abs(denominator) < 1.0E-6D) return null;

		double planeCoordinate = face == Direction.WEST ? box.field_72340_a
				: face == Direction.EAST ? box.field_72336_d
				: face == Direction.DOWN ? box.field_72338_b
				: face == Direction.UP ? box.field_72337_e
				: face == Direction.NORTH ? box.field_72339_c : box.field_72334_f;
		double startCoordinate = face.func_176740_k() == Direction.Axis.X ? start.field_72450_a
				: face.func_176740_k() == Direction.Axis.Y ? start.field_72448_b : start.field_72449_c;
		// e.g. start x 0.5, plane at 3 and direction x 10 give t 0.25; a t outside (0, 1] lies
		// behind the start or past the end.
		double t = (planeCoordinate - startCoordinate) / denominator;
		if(t <= 0.0D || t > 1.0D) return null;

		Vector3d hit = start.func_178787_e(direction.func_186678_a(t));
		double epsilon = 1.0E-4D;
		// A point on the plane counts only if it lies within the box, with 0.0001 of slack for
		// rounding at the edges.
		if(hit.field_72450_a < box.field_72340_a - epsilon || hit.field_72450_a > box.field_72336_d + epsilon
				|| hit.field_72448_b < box.field_72338_b - epsilon || hit.field_72448_b > box.field_72337_e + epsilon
				|| hit.field_72449_c < box.field_72339_c - epsilon || hit.field_72449_c > box.field_72334_f + epsilon) {
			return null;
		}
		// insideField reports that the eye was inside the box; oneBlockTall is true when min and
		// max share a y.
		return new TimelineFaceHit(positionOnFace(min, max, hit, face), face, start.func_72436_e(hit), isInside(box, start), min.func_177956_o() == max.func_177956_o());
	}

	/**
	 * Bounds are inclusive, so a point exactly on a face counts as inside.
	 */
	private static boolean isInside(AxisAlignedBB box, Vector3d point) {
		return point.field_72450_a >= box.field_72340_a && point.field_72450_a <= box.field_72336_d
				&& point.field_72448_b >= box.field_72338_b && point.field_72448_b <= box.field_72337_e
				&& point.field_72449_c >= box.field_72339_c && point.field_72449_c <= box.field_72334_f;
	}

	/**
	 * Floors the hit to a block, clamps it into the box, then sets the face's axis to that face's
	 * boundary block, e.g. EAST on a box ending at block 4 hits x 5.0, which floors to 5 and is
	 * brought back to 4.
	 */
	private static BlockPos positionOnFace(BlockPos min, BlockPos max, Vector3d hit, Direction face) {
		int x = clamp(MathHelper.func_76128_c(hit.field_72450_a), min.func_177958_n(), max.func_177958_n());
		int y = clamp(MathHelper.func_76128_c(hit.field_72448_b), min.func_177956_o(), max.func_177956_o());
		int z = clamp(MathHelper.func_76128_c(hit.field_72449_c), min.func_177952_p(), max.func_177952_p());
		if(face == Direction.WEST) x = min.func_177958_n();
		else if(face == Direction.EAST) x = max.func_177958_n();
		else if(face == Direction.DOWN) y = min.func_177956_o();
		else if(face == Direction.UP) y = max.func_177956_o();
		else if(face == Direction.NORTH) z = min.func_177952_p();
		else if(face == Direction.SOUTH) z = max.func_177952_p();
		return new BlockPos(x, y, z);
	}

	/**
	 * Keeps value within [min, max], which assumes min <= max.
	 */
	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	@SubscribeEvent
	public static void render(RenderWorldLastEvent event) {
		Minecraft mc = Minecraft.func_71410_x();
		if(mc.field_71439_g == null) return;
		// Skips all work when there is nothing to draw or no wrench in either hand.
		if(links.isEmpty() && drafts.isEmpty() && !hasFutureBlueprint()) return;
		if(!isHoldingWrench(mc)) return;

		// Camera position; the matrix is shifted by its negative so boxes given in world
		// coordinates are drawn relative to the camera.
		Vector3d view = mc.field_71460_t.func_215316_n().func_216785_c();
		Vector3f look = mc.field_71460_t.func_215316_n().func_227996_l_();
		MatrixStack matrices = event.getMatrixStack();
		// Pushed here and popped at the end of render, so the translation doesn't carry over to
		// other renderers.
		matrices.func_227860_a_();
		matrices.func_227861_a_(-view.field_72450_a, -view.field_72448_b, -view.field_72449_c);

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();

		// Lines are depth-tested but don't write depth, so overlapping
		// overlay boxes don't hide one another.
		RenderSystem.enableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.lineWidth(2.0F);

		// All boxes go into one lines buffer from the shared render-type buffers and are drawn
		// together.
		IRenderTypeBuffer.Impl builders = mc.func_228019_au_().func_228487_b_();
		IVertexBuilder lines = builders.getBuffer(RenderType.func_228659_m_());
		for(RenderBounds bounds : renderBounds) {
			drawIfNear(matrices, lines, view, look, bounds);
		}
		if(futureBlueprintBounds != null) {
			drawIfNear(matrices, lines, view, look, futureBlueprintBounds);
		}
		// Ends the lines batch so it is drawn before the render state below is reset.
		builders.func_228462_a_(RenderType.func_228659_m_());

		// Sets line width back to 1, turns depth writes back on and turns blending off.
		RenderSystem.lineWidth(1.0F);
		RenderSystem.depthMask(true);
		RenderSystem.enableDepthTest();
		RenderSystem.disableBlend();
		matrices.func_227865_b_();
	}

	private static void drawIfNear(MatrixStack matrices, IVertexBuilder lines, Vector3d view, Vector3f look, RenderBounds bounds) {
		// Culls boxes whose nearest point is more than 256 blocks away, then boxes wholly behind
		// the camera; the rest are drawn at alpha 0.90.
		if(distanceSquaredToBox(view, bounds.box) > DRAW_DISTANCE_SQUARED) return;
		if(isEntirelyBehindCamera(view, look, bounds.box)) return;
		WorldRenderer.func_228430_a_(matrices, lines, bounds.box, bounds.red, bounds.green, bounds.blue, 0.90F);
	}

	/**
	 * Picks the box corner furthest along the look direction; if even that corner gives a dot
	 * product of zero or less, the whole box is behind the camera plane, e.g. look (0,0,1), camera
	 * z 10 and box max z 8 give -2.
	 */
	private static boolean isEntirelyBehindCamera(Vector3d view, Vector3f look, AxisAlignedBB box) {
		double lookX = look.func_195899_a();
		double lookY = look.func_195900_b();
		double lookZ = look.func_195902_c();
		double cornerX = lookX >= 0.0D ? box.field_72336_d : box.field_72340_a;
		double cornerY = lookY >= 0.0D ? box.field_72337_e : box.field_72338_b;
		double cornerZ = lookZ >= 0.0D ? box.field_72334_f : box.field_72339_c;
		return (cornerX - view.field_72450_a) * lookX + (cornerY - view.field_72448_b) * lookY
				+ (cornerZ - view.field_72449_c) * lookZ <= 0.0D;
	}

	/**
	 * Clamps the camera position into the box to find the box's nearest point, so the result is 0
	 * when the camera is inside.
	 */
	private static double distanceSquaredToBox(Vector3d view, AxisAlignedBB box) {
		double nearestX = Math.max(box.field_72340_a, Math.min(view.field_72450_a, box.field_72336_d));
		double nearestY = Math.max(box.field_72338_b, Math.min(view.field_72448_b, box.field_72337_e));
		double nearestZ = Math.max(box.field_72339_c, Math.min(view.field_72449_c, box.field_72334_f));
		double dx = view.field_72450_a - nearestX;
		double dy = view.field_72448_b - nearestY;
		double dz = view.field_72449_c - nearestZ;
		return dx * dx + dy * dy + dz * dz;
	}

	/**
	 * 256 blocks, kept squared so no square root is needed.
	 */
	private static final double DRAW_DISTANCE_SQUARED = 256.0D * 256.0D;
	private static final String FABULOUS_WARNING = "Warning: Past bounding box lines are not visible with Fabulous graphics.";
	/**
	 * The interaction ray is 30,000,000 blocks long.
	 */
	private static final double FIELD_INTERACTION_DISTANCE = 3.0E7D;

	/**
	 * Either hand counts, and the instanceof check lets any WrenchItem subclass qualify.
	 */
	private static boolean isHoldingWrench(Minecraft mc) {
		ItemStack mainHand = mc.field_71439_g.func_184614_ca();
		ItemStack offHand = mc.field_71439_g.func_184592_cb();
		return mainHand.func_77973_b() instanceof WrenchItem || offHand.func_77973_b() instanceof WrenchItem;
	}

	/**
	 * AABB pre-built from block-coordinate corners, so the box arithmetic is
	 * kept out of the per-frame render path.
	 */
	private static final class RenderBounds {
		private final AxisAlignedBB box;
		private final float red;
		private final float green;
		private final float blue;

		private RenderBounds(BlockPos min, BlockPos max, float red, float green, float blue) {
			// Grown by 0.003 on every side so the outlines sit slightly off the block faces
			// instead of exactly on them.
			this.box = new AxisAlignedBB(min.func_177958_n(), min.func_177956_o(), min.func_177952_p(),
					max.func_177958_n() + 1.0D, max.func_177956_o() + 1.0D, max.func_177952_p() + 1.0D).func_186662_g(0.003D);
			this.red = red;
			this.green = green;
			this.blue = blue;
		}
	}
}
