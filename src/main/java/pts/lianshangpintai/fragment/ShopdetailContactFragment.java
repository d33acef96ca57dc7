/*
 * Shows a merchant's contact person, phone and address, read from the host ShopDetailActivity's
 * shopDetailBean when the view is created. It must be hosted in that activity, because getActivity
 * is cast to it.
 */
package pts.lianshangpintai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.namespace0727.R;
import pts.lianshangpintai.namespace0727.ShopDetailActivity;

/**
 * 联系商户：联系人、电话、地址
 */
public class ShopdetailContactFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The values are read only here, so if the bean arrives later this view keeps the layout's
        // default text until it is recreated.
        View view = inflater.inflate(R.layout.fragment_shopdetail_contact, container, false);
        ShopDetailBean bean = ((ShopDetailActivity) getActivity()).shopDetailBean;
        if (bean != null) {                                // 商户信息还没加载时为空
            ((TextView) view.findViewById(R.id.tv_contact_linkman)).setText("联系人：" + bean.getLinkman());
            ((TextView) view.findViewById(R.id.tv_contact_tel)).setText("电话：" + bean.getTel());
            ((TextView) view.findViewById(R.id.tv_contact_address)).setText("地址：" + bean.getAddress());
        }
        return view;
    }
}
