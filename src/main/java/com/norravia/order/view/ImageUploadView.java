/*
 * Shows up to four images in fixed slots, each with its own delete badge, and turns taps on them
 * into callbacks that carry a slot index. The constructors inflate the slot layout, and
 * onFinishInflate looks up the eight ImageViews that every other method uses, so those lookups
 * must finish before update or either show method is called. update is the editing path: it fills
 * slots from a Uri list, turns the first empty slot into the add button and wires the delete
 * badges to an OnAddImageListener. showImages and showImagesWithUri are display paths that report
 * taps on filled slots to their own listeners. All three pass each image through one of the two
 * load overloads.
 */
package com.norravia.order.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.R;
import com.norravia.util.DppxUtil;

import java.util.ArrayList;

/**
 * Holds no list of its own, so the slots change only when update, showImages or showImagesWithUri
 * is called again. A caller reacting to add or delete callbacks must change its own list and pass
 * it back in.
 */
public class ImageUploadView extends LinearLayout {
    /**
     * Receives editing taps from slots wired by update. onAddImageClicked gets the index the new
     * image would take, which equals the current image count. onItemNeedDelete gets the index of
     * the image whose badge was tapped.
     */
    public interface OnAddImageListener {
        void onAddImageClicked(int index);

        void onItemNeedDelete(int index);
    }

    /**
     * Receives taps on a filled slot shown by showImages, together with the list object that was
     * passed in, not a copy, so later changes the caller makes to that list are visible here.
     */
    public interface OnItemClickListener {
        void onItemClick(int index, ArrayList<String> address);
    }

    /**
     * Uri counterpart of OnItemClickListener, fed by showImagesWithUri with the passed list
     * itself.
     */
    public interface OnItemUriClickListener {
        void onItemClick(int index, ArrayList<Uri> address);
    }

    /**
     * Read only when an add slot or delete badge is tapped, not when update runs, so it may be set
     * before or after update. While it is null, those taps do nothing.
     */
    private OnAddImageListener onAddImageListener;

    /**
     * Slots for image indices 0 to 3. They stay null until onFinishInflate runs, so an update or
     * show call made before that throws a NullPointerException.
     */
    private ImageView mImageView1;
    private ImageView mImageView2;
    private ImageView mImageView3;
    private ImageView mImageView4;

    /**
     * Delete badges paired by number with the slots above; only update changes their visibility
     * and listeners.
     */
    private ImageView mImageViewDel1;
    private ImageView mImageViewDel2;
    private ImageView mImageViewDel3;
    private ImageView mImageViewDel4;

    /**
     * Each listener is checked for null inside the click lambda, so replacing it later also takes
     * effect for slots that were already wired.
     */
    private OnItemClickListener onItemClickListener;
    private OnItemUriClickListener onItemUriClickListener;

    public ImageUploadView(Context context) {
        super(context);
        initViews();
        // 代码创建时不经过 XML 填充，自行查找各格
        onFinishInflate();
    }

    /**
     * Used when the view is declared in XML; the slot lookups are left to onFinishInflate, which
     * the framework calls once inflation of this view has finished.
     */
    public ImageUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The TargetApi annotation marks the three-argument LinearLayout constructor it calls as
     * needing API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImageUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the four slots into this layout when it is constructed. Views are looked up later,
     * in onFinishInflate, which the code-only constructor calls itself.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_image_upload, this);
    }

    /**
     * Looks up the slots and badges by id among the children that initViews added. If the layout
     * lacks one of these ids, findViewById returns null and the first later call on that field
     * throws.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mImageView1 = findViewById(R.id.iv_upload1);
        mImageView2 = findViewById(R.id.iv_upload2);
        mImageView3 = findViewById(R.id.iv_upload3);
        mImageView4 = findViewById(R.id.iv_upload4);

        mImageViewDel1 = findViewById(R.id.iv_upload1_delete);
        mImageViewDel2 = findViewById(R.id.iv_upload2_delete);
        mImageViewDel3 = findViewById(R.id.iv_upload3_delete);
        mImageViewDel4 = findViewById(R.id.iv_upload4_delete);
    }

    /**
     * Rebuilds the editing state for a list of 0 to 4 Uris. With n images, slots 0 to n-1 show
     * them with visible badges, slot n shows the image_add drawable and its tap reports n, and any
     * later slots are cleared with resource 0. For example, two Uris fill slots 0 and 1 and put
     * the add icon in slot 2, and a tap there calls onAddImageClicked(2). A null list, or one
     * longer than four, leaves every slot and listener as it was.
     */
    public void update(ArrayList<Uri> address) {
        if (address != null) {
            switch (address.size()) {
                case 0:
                    mImageView1.setImageResource(R.drawable.image_add);
                    mImageView2.setImageResource(0);
                    mImageView3.setImageResource(0);
                    mImageView4.setImageResource(0);

                    // With no images, slot 0 becomes the add button and reports index 0.
                    mImageView1.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onAddImageClicked(0);
                        }
                    });
                    // These empty lambdas overwrite whatever an earlier update attached, so a slot
                    // that used to be the add button stops reporting once the image count changes.
                    mImageView2.setOnClickListener(v -> {

                    });

                    mImageView3.setOnClickListener(v -> {

                    });

                    mImageView4.setOnClickListener(v -> {

                    });

                    // A view set to GONE takes no taps, so the delete listeners left on hidden
                    // badges from earlier calls cannot fire and need no reset.
                    mImageViewDel1.setVisibility(GONE);
                    mImageViewDel2.setVisibility(GONE);
                    mImageViewDel3.setVisibility(GONE);
                    mImageViewDel4.setVisibility(GONE);
                    break;
                case 1:
                    load(address.get(0), mImageView1);
                    // One image is present, so slot 1 becomes the add button and reports 1, the
                    // index the next image would take.
                    mImageView2.setImageResource(R.drawable.image_add);
                    mImageView3.setImageResource(0);
                    mImageView4.setImageResource(0);

                    mImageView1.setOnClickListener(v -> {

                    });
                    mImageView2.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onAddImageClicked(1);
                        }
                    });

                    mImageView3.setOnClickListener(v -> {

                    });

                    mImageView4.setOnClickListener(v -> {

                    });

                    mImageViewDel1.setVisibility(VISIBLE);
                    mImageViewDel2.setVisibility(GONE);
                    mImageViewDel3.setVisibility(GONE);
                    mImageViewDel4.setVisibility(GONE);
                    // In every case, each visible badge gets its listener reattached, reporting
                    // the index of the image it belongs to.
                    mImageViewDel1.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onItemNeedDelete(0);
                        }
                    });
                    break;
                case 2:
                    load(address.get(0), mImageView1);
                    load(address.get(1), mImageView2);
                    mImageView3.setImageResource(R.drawable.image_add);
                    mImageView4.setImageResource(0);

                    mImageView1.setOnClickListener(v -> {

                    });
                    mImageView2.setOnClickListener(v -> {

                    });

                    // With two images, slot 2 is the add button and reports 2.
                    mImageView3.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onAddImageClicked(2);
                        }
                    });

                    mImageView4.setOnClickListener(v -> {

                    });

                    mImageViewDel1.setVisibility(VISIBLE);
                    mImageViewDel2.setVisibility(VISIBLE);
                    mImageViewDel3.setVisibility(GONE);
                    mImageViewDel4.setVisibility(GONE);
                    mImageViewDel1.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onItemNeedDelete(0);
                        }
                    });
                    mImageViewDel2.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onItemNeedDelete(1);
                        }
                    });
                    break;
                case 3:
                    load(address.get(0), mImageView1);
                    load(address.get(1), mImageView2);
                    load(address.get(2), mImageView3);
                    mImageView4.setImageResource(R.drawable.image_add);

                    mImageView1.setOnClickListener(v -> {

                    });
                    mImageView2.setOnClickListener(v -> {

                    });

                    mImageView3.setOnClickListener(v -> {

                    });

                    // With three images, the last slot is the add button and reports 3.
                    mImageView4.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onAddImageClicked(3);
                        }
                    });

                    mImageViewDel1.setVisibility(VISIBLE);
                    mImageViewDel2.setVisibility(VISIBLE);
                    mImageViewDel3.setVisibility(VISIBLE);
                    mImageViewDel4.setVisibility(GONE);
                    mImageViewDel1.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onItemNeedDelete(0);
                        }
                    });
                    mImageViewDel2.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onItemNeedDelete(1);
                        }
                    });
                    mImageViewDel3.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onItemNeedDelete(2);
                        }
                    });
                    break;
                // With four images there is no add slot, so the fourth slot's add listener is
                // replaced.
                case 4:
                    // All four slots receive an image, so no slot is cleared with resource 0.
                    // Slots 0 to 2 keep whatever listeners an earlier call gave them, since this
                    // case sets none for them.
                    load(address.get(0), mImageView1);
                    load(address.get(1), mImageView2);
                    load(address.get(2), mImageView3);
                    load(address.get(3), mImageView4);
                    mImageView4.setOnClickListener(v -> { });

                    mImageViewDel1.setVisibility(VISIBLE);
                    mImageViewDel2.setVisibility(VISIBLE);
                    mImageViewDel3.setVisibility(VISIBLE);
                    mImageViewDel4.setVisibility(VISIBLE);
                    mImageViewDel1.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onItemNeedDelete(0);
                        }
                    });
                    mImageViewDel2.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onItemNeedDelete(1);
                        }
                    });
                    mImageViewDel3.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onItemNeedDelete(2);
                        }
                    });
                    mImageViewDel4.setOnClickListener(v -> {
                        if (onAddImageListener != null) {
                            onAddImageListener.onItemNeedDelete(3);
                        }
                    });
                    break;
                // Lists longer than four land here and change nothing.
                default:
                    break;
            }
        }
    }

    /**
     * Used only for the add and delete taps that update wires; neither show method reads it.
     */
    public void setOnAddImageListener(OnAddImageListener onAddImageListener) {
        this.onAddImageListener = onAddImageListener;
    }

    /**
     * Display-only path for 1 to 4 Uris: fills slots 0 to n-1, clears the rest with resource 0 and
     * makes each filled slot report its index together with the whole list. For example, three
     * Uris fill slots 0 to 2 and blank slot 3, and a tap on slot 1 calls onItemClick(1, list).
     * Null, empty or longer lists leave the view unchanged. The delete badges are never touched
     * here, so they keep whatever visibility they had before.
     */
    public void showImagesWithUri(ArrayList<Uri> list) {
        if (list != null && list.size() > 0) {
            switch (list.size()) {
                case 1:
                    load(list.get(0), mImageView1);
                    mImageView2.setImageResource(0);
                    mImageView3.setImageResource(0);
                    mImageView4.setImageResource(0);

                    // The lambda captures list itself, so the listener receives the caller's list
                    // object as it stands at tap time.
                    mImageView1.setOnClickListener(v -> {
                        if (onItemUriClickListener != null)
                            onItemUriClickListener.onItemClick(0, list);
                    });
                    // Empty listeners replace earlier ones, so unused slots stop reporting taps
                    // that a previous call wired.
                    mImageView2.setOnClickListener(v -> {

                    });

                    mImageView3.setOnClickListener(v -> {

                    });

                    mImageView4.setOnClickListener(v -> {

                    });
                    break;
                case 2:
                    load(list.get(0), mImageView1);
                    load(list.get(1), mImageView2);
                    mImageView3.setImageResource(0);
                    mImageView4.setImageResource(0);

                    mImageView1.setOnClickListener(v -> {

                        if (onItemUriClickListener != null)
                            onItemUriClickListener.onItemClick(0, list);
                    });

                    mImageView2.setOnClickListener(v -> {
                        if (onItemUriClickListener != null)
                            onItemUriClickListener.onItemClick(1, list);
                    });

                    mImageView3.setOnClickListener(v -> {

                    });

                    mImageView4.setOnClickListener(v -> {

                    });
                    break;
                case 3:
                    load(list.get(0), mImageView1);
                    load(list.get(1), mImageView2);
                    load(list.get(2), mImageView3);
                    mImageView4.setImageResource(0);

                    mImageView1.setOnClickListener(v -> {
                        if (onItemUriClickListener != null)
                            onItemUriClickListener.onItemClick(0, list);
                    });
                    mImageView2.setOnClickListener(v -> {
                        if (onItemUriClickListener != null)
                            onItemUriClickListener.onItemClick(1, list);
                    });

                    mImageView3.setOnClickListener(v -> {
                        if (onItemUriClickListener != null)
                            onItemUriClickListener.onItemClick(2, list);
                    });

                    mImageView4.setOnClickListener(v -> {

                    });
                    break;
                case 4:
                    load(list.get(0), mImageView1);
                    load(list.get(1), mImageView2);
                    load(list.get(2), mImageView3);
                    load(list.get(3), mImageView4);

                    mImageView1.setOnClickListener(v -> {
                        if (onItemUriClickListener != null)
                            onItemUriClickListener.onItemClick(0, list);
                    });
                    mImageView2.setOnClickListener(v -> {
                        if (onItemUriClickListener != null)
                            onItemUriClickListener.onItemClick(1, list);
                    });

                    mImageView3.setOnClickListener(v -> {
                        if (onItemUriClickListener != null)
                            onItemUriClickListener.onItemClick(2, list);
                    });

                    mImageView4.setOnClickListener(v -> {
                        if (onItemUriClickListener != null)
                            onItemUriClickListener.onItemClick(3, list);
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * String counterpart of showImagesWithUri, with the same slot rules, reporting to
     * onItemClickListener. Each entry goes through the String load overload, so an empty or null
     * entry leaves its slot's previous drawable in place.
     */
    public void showImages(ArrayList<String> list) {
        if (list != null && list.size() > 0) {
            switch (list.size()) {
                case 1:
                    load(list.get(0), mImageView1);
                    mImageView2.setImageResource(0);
                    mImageView3.setImageResource(0);
                    mImageView4.setImageResource(0);

                    mImageView1.setOnClickListener(v -> {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(0, list);
                    });
                    mImageView2.setOnClickListener(v -> {

                    });

                    mImageView3.setOnClickListener(v -> {

                    });

                    mImageView4.setOnClickListener(v -> {

                    });
                    break;
                case 2:
                    load(list.get(0), mImageView1);
                    load(list.get(1), mImageView2);
                    mImageView3.setImageResource(0);
                    mImageView4.setImageResource(0);

                    mImageView1.setOnClickListener(v -> {

                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(0, list);
                    });

                    mImageView2.setOnClickListener(v -> {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(1, list);
                    });

                    mImageView3.setOnClickListener(v -> {

                    });

                    mImageView4.setOnClickListener(v -> {

                    });
                    break;
                case 3:
                    load(list.get(0), mImageView1);
                    load(list.get(1), mImageView2);
                    load(list.get(2), mImageView3);
                    mImageView4.setImageResource(0);

                    mImageView1.setOnClickListener(v -> {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(0, list);
                    });
                    mImageView2.setOnClickListener(v -> {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(1, list);
                    });

                    mImageView3.setOnClickListener(v -> {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(2, list);
                    });

                    mImageView4.setOnClickListener(v -> {

                    });
                    break;
                case 4:
                    load(list.get(0), mImageView1);
                    load(list.get(1), mImageView2);
                    load(list.get(2), mImageView3);
                    load(list.get(3), mImageView4);

                    mImageView1.setOnClickListener(v -> {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(0, list);
                    });
                    mImageView2.setOnClickListener(v -> {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(1, list);
                    });

                    mImageView3.setOnClickListener(v -> {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(2, list);
                    });

                    mImageView4.setOnClickListener(v -> {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(3, list);
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads one image with Picasso, resized to the width and height DppxUtil.dp2px returns for 80,
     * then center-cropped to fill that box; Picasso needs the resize target before centerCrop. The
     * image arrives in imageView later, and a newer Picasso request into the same ImageView
     * cancels an older one that is still pending. An empty or null url skips loading, so the slot
     * keeps whatever drawable it had.
     */
    private void load(String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(AppProxy.getAppProxy().getContext())
                    .load(url)
                    .resize(DppxUtil.dp2px(AppProxy.getAppProxy().getContext(), 80.0F),
                            DppxUtil.dp2px(AppProxy.getAppProxy().getContext(), 80.0F))
                    .centerCrop()
                    .into(imageView);
        }
    }

    /**
     * Uri overload with the same sizing and crop; a null Uri skips loading and leaves the slot as
     * it was.
     */
    private void load(Uri url, ImageView imageView) {
        if (url != null) {
            Picasso.with(AppProxy.getAppProxy().getContext())
                    .load(url)
                    .resize(DppxUtil.dp2px(AppProxy.getAppProxy().getContext(), 80.0F),
                            DppxUtil.dp2px(AppProxy.getAppProxy().getContext(), 80.0F))
                    .centerCrop()
                    .into(imageView);
        }
    }

    /**
     * Read only by the slot listeners that showImages sets.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Read only by the slot listeners that showImagesWithUri sets.
     */
    public void setOnItemUriClickListener(OnItemUriClickListener onItemUriClickListener) {
        this.onItemUriClickListener = onItemUriClickListener;
    }
}
