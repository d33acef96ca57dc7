/*
 * Binds each forum post row of a list. BaseQuickAdapter inflates the constructor's layout and
 * calls convert for each item, which fills in the title, body, author, time and reply count.
 */
package pts.lianshangpintai.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import pts.lianshangpintai.data.TieZiRvBean;
import pts.lianshangpintai.namespace0727.R;

/**
 * 帖子列表（tieziitem）
 */
public class TieZiAdpater extends BaseQuickAdapter<TieZiRvBean, BaseViewHolder> {

    public TieZiAdpater(int layoutResId, List<TieZiRvBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TieZiRvBean item) {
        // The count is held as an int, so String.valueOf turns it into text first; a count of 7
        // shows as "7".
        helper.setText(R.id.tv_tiezi_title, item.getTitle())
                .setText(R.id.tv_tiezi_content, item.getContent())
                .setText(R.id.tv_tiezi_uname, item.getUname())
                .setText(R.id.tv_tiezi_time, item.getTime())
                .setText(R.id.tv_tiezi_count, String.valueOf(item.getCount()));
    }
}
