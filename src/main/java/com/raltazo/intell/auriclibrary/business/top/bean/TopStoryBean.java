package com.raltazo.intell.auriclibrary.business.top.bean;

import com.raltazo.intell.auriclibrary.business.content.bean.AlbumBean;

/**
 * An album of a category; it has the fields of AlbumBean.
 */
public class TopStoryBean extends AlbumBean {
}
