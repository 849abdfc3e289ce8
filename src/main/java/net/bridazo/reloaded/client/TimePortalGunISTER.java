/*
 * Extends PortalGunISTER without adding or overriding any member.
 */
package net.bridazo.reloaded.client;

import net.bridazo.common.sorted.portalgun.PortalGunISTER;

public final class TimePortalGunISTER extends PortalGunISTER {
}
