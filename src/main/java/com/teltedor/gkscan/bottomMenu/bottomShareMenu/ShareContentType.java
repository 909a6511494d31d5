/*
 * MIME-type strings for ShareBuilder.shareType. Because @StringDef has SOURCE retention, lint
 * flags other strings only at compile time.
 */
package com.teltedor.gkscan.bottomMenu.bottomShareMenu;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({ShareContentType.PDF, ShareContentType.FILE, ShareContentType.IMAGE, ShareContentType.TEXT})
@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {
    String FILE = "*/*";
    String PDF = "application/pdf";
    String IMAGE = "image/*";
    String TEXT = "text/plain";
}
