/*
 * Binds each follow-up reply row of a list. BaseQuickAdapter inflates the layout given to the
 * constructor and calls convert once for each item. convert copies the reply's user name, time and
 * text into text views and hands its photo address to the shared ImageLoader.
 */
package pts.lianshangpintai.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pts.lianshangpintai.data.RvGenTieBean;
import pts.lianshangpintai.namespace0727.R;

/**
 * 跟帖列表（gentieitem）
 */
public class GenTieAdpater extends BaseQuickAdapter<RvGenTieBean, BaseViewHolder> {

    public GenTieAdpater(int layoutResId, List<RvGenTieBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RvGenTieBean item) {
        helper.setText(R.id.tv_gentie_uname, item.getUname())
                .setText(R.id.tv_gentie_time, item.getTime())
                .setText(R.id.tv_gentie_content, item.getContent());
        // The avatar loads asynchronously through the ImageLoader singleton, so the image view
        // receives the picture after the row is already bound.
        ImageLoader.getInstance().displayImage(item.getPhoto(), (ImageView) helper.getView(R.id.iv_gentie_photo));
    }
}
