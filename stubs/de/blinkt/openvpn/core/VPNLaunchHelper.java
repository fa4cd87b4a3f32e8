// Stand-in for ics-openvpn's VPNLaunchHelper: starts OpenVPNService with the profile. No OpenVPN
// binary is extracted or run.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile profile, Context context) {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE, profile);
        context.startService(intent);
    }
}
