/*
 * Renders a two-level server list: country rows (CountryBean, TYPE_COUNTRY) expand to show city
 * rows (ServerBean, TYPE_CITY). Each row shows load, ping and a flag, coloured by fixed
 * thresholds. On every bind, convert fetches the current server from ServerConfig, the VIP one for
 * a VIP adapter, and ticks the row that matches it. Tapping a country row toggles its expansion.
 * Tapping a radio button reports the choice to the ServerCallback set through setServerCallback,
 * and the tap is ignored while no callback is set.
 */
package free.pro.proxys.vpn.config.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.utils.Utils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.config.ServerConfig;
import free.pro.proxys.vpn.config.bean.CountryBean;
import free.pro.proxys.vpn.config.bean.ServerBean;

import java.util.List;

public class ServerListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * These are the view-type ids returned by the beans' getItemType; the constructor ties each
     * one to its row layout.
     */
    public static final int TYPE_COUNTRY = 0;
    public static final int TYPE_CITY = 1;

    private ServerCallback serverCallback;

    /**
     * Chooses which current server convert compares against: the VIP one when true, the free one
     * otherwise.
     */
    private boolean isVipAdapter;

    public ServerListAdapter(List<MultiItemEntity> data, boolean isVip) {
        super(data);

        this.isVipAdapter = isVip;

        addItemType(TYPE_COUNTRY, R.layout.server_item);
        addItemType(TYPE_CITY, R.layout.server_sub_item);
    }

    /**
     * Ping falls into three bands by inclusive upper bound: 200 ms still gives color_best, 350
     * gives color_good and 401 gives color_bad.
     */
    private int calcPingTimeTextColor(long pingTime) {
        return (pingTime <= 200) ? Utils.getContext().getResources().getColor(R.color.color_best) :
                (pingTime <= 400) ? Utils.getContext().getResources().getColor(R.color.color_good) :
                        Utils.getContext().getResources().getColor(R.color.color_bad);
    }

    /**
     * Load percentage uses the same three colours: 30 or less is best, 31 to 60 is good and above
     * 60 is bad, so 45 gives color_good.
     */
    private int calcUsageTextColor(int usage) {
        return (usage <= 30) ? Utils.getContext().getResources().getColor(R.color.color_best) :
                (usage <= 60) ? Utils.getContext().getResources().getColor(R.color.color_good) :
                        Utils.getContext().getResources().getColor(R.color.color_bad);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity entity) {
        // The current server is read on every bind, so redrawing the rows is enough to move the
        // tick after the selection changes.
        ServerBean serverBean = ServerConfig.getInstance().getCurrentServer();
        if (isVipAdapter) {
            serverBean = ServerConfig.getInstance().getCurrentVipServer();
        }
        switch (holder.getItemViewType()) {
            case TYPE_COUNTRY:
                final CountryBean countryBean = (CountryBean) entity;
                // The title formats the country name together with the number of its sub-items.
                holder.setText(R.id.item_country_name,
                        Utils.getContext().getString(R.string.country_item_title,
                                countryBean.getCountryName(),
                                countryBean.getSubItems().size()));
                holder.setText(R.id.item_server_load, countryBean.getLoad() + "%");
                holder.setTextColor(R.id.item_server_load, calcUsageTextColor(countryBean.getLoad()));
                long pingTime = countryBean.getPingTime();
                holder.setText(R.id.item_ping_time, pingTime + "ms");
                holder.setTextColor(R.id.item_ping_time, calcPingTimeTextColor(pingTime));
                holder.setImageBitmap(R.id.item_regionFlag, countryBean.getCountryFlag());

                TextView tv = holder.getView(R.id.item_country_name);
                // setCompoundDrawables draws with the drawable's existing bounds, so each arrow is
                // first sized to its minimum width and height. An up arrow marks an expanded
                // country, a down arrow a collapsed one.
                if (countryBean.isExpanded()) {
                    Drawable dropDrawable = ContextCompat.getDrawable(Utils.getContext(), R.drawable.arrow_up);
                    dropDrawable.setBounds(0, 0, dropDrawable.getMinimumWidth(),
                            dropDrawable.getMinimumHeight());
                    tv.setCompoundDrawables(null, null, dropDrawable, null);
                } else {
                    Drawable dropDrawable = ContextCompat.getDrawable(Utils.getContext(), R.drawable.arrow_down);
                    dropDrawable.setBounds(0, 0, dropDrawable.getMinimumWidth(),
                            dropDrawable.getMinimumHeight());
                    tv.setCompoundDrawables(null, null, dropDrawable, null);
                }
                // A country is ticked when its full name equals the current server's country name.
                // TextUtils.equals handles null on either side.
                if (serverBean != null && TextUtils.equals(serverBean.getCountryName(), countryBean.getCountryName())) {
                    holder.setChecked(R.id.item_radio_button, true);
                } else {
                    holder.setChecked(R.id.item_radio_button, false);
                }
                // Listeners are set again on every bind because a recycled holder would otherwise
                // keep the previous row's bean.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The position is read at click time because rows shift as countries
                            // expand and collapse. A negative position means the holder has no
                            // current position, and the tap is then skipped.
                            int pos = holder.getAdapterPosition();
                            if (pos >= 0 && countryBean.isExpanded()) {
                                collapse(pos);
                            } else if (pos >= 0) {
                                expand(pos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.getView(R.id.item_radio_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (serverCallback != null) {
                            serverCallback.onSelectCountry(countryBean);
                        }
                    }
                });
                break;
            case TYPE_CITY:
                final ServerBean server = (ServerBean) entity;
                holder.setText(R.id.item_country_name, server.getAliaName());
                holder.setText(R.id.item_server_load, server.getLoad() + "%");
                holder.setTextColor(R.id.item_server_load, calcUsageTextColor(server.getLoad()));
                holder.setText(R.id.item_ping_time, server.getPingTime() + "ms");
                holder.setTextColor(R.id.item_ping_time, calcPingTimeTextColor(server.getPingTime()));
                holder.setImageBitmap(R.id.item_regionFlag, server.getCountryFlag());

                // City rows match by host rather than by name, so only the exact current server is
                // ticked.
                if (serverBean != null && TextUtils.equals(serverBean.getHost(), server.getHost())) {
                    holder.setChecked(R.id.item_radio_button, true);
                } else {
                    holder.setChecked(R.id.item_radio_button, false);
                }
                // A city tap passes its ServerBean, whereas a country tap passes the whole
                // CountryBean and leaves the choice of server to the callback.
                holder.getView(R.id.item_radio_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (serverCallback != null) {
                            serverCallback.onSelectServer(server);
                        }
                    }
                });
                break;
        }
    }

    public void setServerCallback(ServerCallback serverCallback) {
        this.serverCallback = serverCallback;
    }

    public interface ServerCallback {
        void onSelectCountry(CountryBean parentBean);

        void onSelectServer(ServerBean serverBean);
    }
}
