package net.belvonix.zuhaobang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import d1.b_2;
import d1.e_2;

import f6.c_2;

import l6.h_2;

class GlideImageLoader implements b6.a_2 {

   @Override
   public void e(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .l()
                .w0(url)
                .t0(imageView);
    }

    @Override
    public void c(Context context, String url, ImageView imageView) {
        Glide.with(context).q(url).t0(imageView);
    }

    @Override
    public void b(final Context context, String url, final ImageView imageView) {
        Glide.with(context)
                .j()
                .w0(url)
                .R(180, 180)
                .d()
                .b0(0.5f)
                .a(new com.bumptech.glide.request.e_2()
                        .U(com.luck.picture.lib.R.drawable.picture_image_placeholder))
                .q0(new b_2(imageView) {
                    @Override
                    protected void q(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }

                    @Override
                    protected void o(Object resource) {
                        q((Bitmap) resource);
                    }
                });
    }

    @Override
    public void d(Context context, String url, ImageView imageView) {
        Glide.with(context).q(url).R(200, 200).d()
                .a(new com.bumptech.glide.request.e_2()
                        .U(com.luck.picture.lib.R.drawable.picture_image_placeholder)).t0(imageView);
    }

    @Override
    public void a(Context context, String url, final ImageView imageView, final SubsamplingScaleImageView longImageView, c_2 callback) {
        Glide.with(context)
                .j()
                .w0(url)
                .q0(new e_2(imageView) {
                    @Override
                    public void c(Drawable errorDrawable) {
                        super.c(errorDrawable);
                        if (callback != null) {
                            callback.a();
                        }
                    }

                    @Override
                    public void h(Drawable placeholder) {
                        super.h(placeholder);
                        if (callback != null) {
                            callback.b();
                        }
                    }

                    @Override
                    protected void o(Object resource) {
                        q((Bitmap) resource);
                    }

                    protected void q(Bitmap resource) {
                        if (callback != null) {
                            callback.b();
                        }
                        if (resource != null) {
                            boolean eqLongImage = h_2.r(resource.getWidth(), resource.getHeight());
                            longImageView.setVisibility(eqLongImage ? View.VISIBLE : View.GONE);
                            imageView.setVisibility(eqLongImage ? View.GONE : View.VISIBLE);
                            // 加载长图处理
                            if (eqLongImage) {
                                longImageView.setQuickScaleEnabled(true);
                                longImageView.setZoomEnabled(true);
                                longImageView.setDoubleTapZoomDuration(100);
                                longImageView.setMinimumScaleType(2);
                                longImageView.setDoubleTapZoomDpi(2);
                                longImageView.q0(com.luck.picture.lib.widget.longimage.a_2.b(resource), new ImageViewState(0, new PointF(0, 0), 0));
                            } else {
                                imageView.setImageBitmap(resource);
                            }
                        }
                    }
                });
    }

    private static GlideImageLoader instance;

    private GlideImageLoader() {
    }

    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }
}
