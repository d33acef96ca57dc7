/*
 * Shows a merchant's introduction: an optional banner image loaded from an address, and a text
 * body, both taken from the fragment's arguments Bundle.
 */
package pts.lianshangpintai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pts.lianshangpintai.namespace0727.R;

/**
 * 商户简介：参数 banner（图片地址）和 content（简介文字）
 */
public class ShopdetailIntroFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopdetail_intro, container, false);
        // Arguments must be set before the fragment is shown. A missing content key gives null,
        // which TextView shows as empty text.
        Bundle args = getArguments();
        // The banner is loaded only when its key exists; otherwise the image view keeps its layout
        // default.
        if (args.containsKey("banner")) {
            ImageLoader.getInstance().displayImage(args.getString("banner"),
                    (ImageView) view.findViewById(R.id.image_intro_banner));
        }
        ((TextView) view.findViewById(R.id.tv_intro_content)).setText(args.getString("content"));
        return view;
    }
}
