package com.zendetor.view.refreshview.recyclerview;

/**
 * The same header/footer adapter as BaseRecyclerAdapter, under the name CommentDetailAdapter
 * extends.
 */
public abstract class RefreshRecyclerAdapter extends BaseRecyclerAdapter {
}
