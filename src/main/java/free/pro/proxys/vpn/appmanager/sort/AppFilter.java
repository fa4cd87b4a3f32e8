/*
 * Strips, in place, every app whose package name is in P2PManager.getP2PPackages().
 */
package free.pro.proxys.vpn.appmanager.sort;

import com.free.base.p2p.P2PManager;

import free.pro.proxys.vpn.appmanager.model.AppItem;

import java.util.Iterator;
import java.util.List;

public class AppFilter {

  public static List<String> getExcludedPackages() {
    return P2PManager.getP2PPackages();
  }

  /*
   * 移除内置的一些已知P2P客户端等。
   */
  public static void removeExcluded(List<AppItem> result) {
    List<String> excludedPackages = getExcludedPackages();
    // Removal goes through the iterator so the list can shrink while it is walked.
    Iterator<AppItem> it = result.iterator();
    while (it.hasNext()) {
      AppItem obj = it.next();
      if (excludedPackages.indexOf(obj.getPackageName()) != -1) {
        it.remove();
      }
    }
  }

}
