/*
 * Reorders an app list in place so packages named in the apps_sort_array resource come first, in
 * that array's order, followed by all others.
 */
package free.pro.proxys.vpn.appmanager.sort;

import android.content.Context;
import android.content.res.Resources;

import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.appmanager.model.AppItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppSorter {

  //优先显示的应用
  public static void sortByPriority(Context context, List<AppItem> orderedResult) {
    try {
      //增加排序
      Resources res = context.getResources();
      //score 1分100个，第一个得分100*100分，后面次之
      List<String> sortList = Arrays.asList(res.getStringArray(R.array.apps_sort_array));
      for (AppItem obj : orderedResult) {
        String pkn = obj.getPackageName();
        int index = sortList.indexOf(pkn);

        if (index != -1) {
          // Earlier array entries score higher: index 0 gives (100-0)*100 = 10000 and index 3
          // gives 9700. Packages not in the array keep their existing score, 0 by default.
          int score = (100 - index) * 100;
          obj.setScore(score);
        }
      }
      // Sorts by descending score. Collections.sort is stable, so equal scores, including all
      // unlisted apps, keep their incoming order.
      Collections.sort(orderedResult, new Comparator<AppItem>() {
        @Override
        public int compare(AppItem appItem1, AppItem appItem2) {
          return appItem2.getScore() - appItem1.getScore();
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
