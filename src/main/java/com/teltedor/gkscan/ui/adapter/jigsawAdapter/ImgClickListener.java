/*
 * Callback that receives the SizeImageView the user tapped on a jigsaw page.
 */
package com.teltedor.gkscan.ui.adapter.jigsawAdapter;

import com.teltedor.gkscan.view.SizeImageView;

public interface ImgClickListener {
    public void imgClick(SizeImageView imageView);

}
