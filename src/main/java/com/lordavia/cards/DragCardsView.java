/*
 * Shows adapter items as a stack of cards whose top card can be dragged and thrown off to either
 * side. When a relayout is pending, onLayout clears the children, asks the adapter for views
 * starting at dismissedCount, stacks them scaled and shifted by depth, and binds a
 * CardDragListener to the last child, which is drawn on top. The listener moves that card with the
 * finger, grows the cards beneath it as the drag lengthens, and on release either returns the card
 * or flings it. A finished fling raises dismissedCount through an inner callback and requests
 * another relayout, so the next item becomes the top card; adapter changes reach the same rebuild
 * through AdapterDataObserver.
 */
package com.lordavia.cards;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.lordavia.xiaomi.tibeticenglish.R;

/**
 * AdapterView whose selected view is the current top card; setSelection is not supported.
 */
public class DragCardsView extends AdapterView {
    private Adapter adapter;
    /**
     * Number of distinct stacked positions; addCards builds up to maxVisible + 1 cards, so a card
     * already sits beneath the stack when the top one leaves.
     */
    private int maxVisible = 3;
    /**
     * Tilt factor for the dragged card: tilt is rotationDegrees * drag distance / container width,
     * and exit swipes use twice that scale.
     */
    private float rotationDegrees = 15.f;
    /**
     * Vertical step in pixels between one stacked card and the next.
     */
    private int cardShift = 20; // px
    /**
     * Fixed card size written into each card's layout params by addCard.
     */
    private int cardWidth = 300;
    private int cardHeight = 300;

    /**
     * Specs kept from the last onMeasure so positionCard can derive child specs during onLayout.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;
    /**
     * When true, the next onLayout rebuilds all children from the adapter; when false it only
     * repositions the existing ones.
     */
    private boolean relayoutPending;
    private boolean inLayout;
    /**
     * Top card, the one holding the touch listener; also returned by getSelectedView.
     */
    private View firstCard;
    private int contentPadding = 0; //pixels

    private DragCardListener dragCardListener;
    /**
     * Adapter position of the current top card, equal to the number of cards dismissed since the
     * adapter was set or invalidated.
     */
    private int dismissedCount;
    /**
     * Listener of the current top card; swipeLeft and swipeRight do nothing while it is null.
     */
    private CardDragListener touchListener;
    private DataSetObserver dataObserver;

    /**
     * Built without attributes, so every field keeps its default.
     */
    public DragCardsView(Context context) {
        super(context);
    }

    public DragCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public DragCardsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DragCardsView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each attribute falls back to the field's current value when it is not set; recycle releases
     * the TypedArray after the reads.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DragCardsView, defStyleAttr, defStyleRes);

        rotationDegrees = array.getFloat(R.styleable.DragCardsView_rotationDegrees, rotationDegrees);
        maxVisible = array.getInt(R.styleable.DragCardsView_maxVisible, maxVisible);
        cardShift = array.getDimensionPixelOffset(R.styleable.DragCardsView_cardsShift, cardShift);
        cardWidth = array.getDimensionPixelSize(R.styleable.DragCardsView_cardWidth, cardWidth);
        cardHeight = array.getDimensionPixelSize(R.styleable.DragCardsView_cardHeight, cardHeight);
        contentPadding= array.getDimensionPixelOffset(R.styleable.DragCardsView_contentPadding,contentPadding);

        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view's own size comes from the default measuring; the specs are only stored for
        // measuring children later.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // No adapter means nothing to place, and the flags are left untouched until one is set.
        if (adapter == null) return;
        inLayout = true;

        if (relayoutPending) {
            // Cleared first so that, if the adapter now has no items, no listener from a removed
            // card is left behind.
            touchListener = null;

            // removeAllViewsInLayout does not request another layout, which matters because this
            // runs inside a layout pass.
            removeAllViewsInLayout();
            final int cnt = adapter.getCount();

            if (cnt > 0) {
                // Example: 10 items, dismissedCount 4 and maxVisible 3 build adapter positions 4
                // to 7, with position 4 on top.
                addCards(dismissedCount, cnt);
                attachDragListener();
            }

            relayoutPending = false;
        } else {
            // Child 0 is the bottom card, so depth is cnt - 1 - i: with four children, child 3
            // gets depth 0 and child 0 depth 3.
            final int cnt = this.getChildCount();
            for (int i = 0; i < cnt; i++) {
                View card = getChildAt(i);
                positionCard(card, cnt - 1 - i, card.getLayoutParams());
            }
        }

        inLayout = false;
    }

    private void addCards(int dismissed, int total) {
        // When dismissedCount is at or past total, remaining is zero or negative and the loop
        // below adds nothing.
        int remaining = total - dismissed;
        final int count = Math.min(remaining, maxVisible + 1);
        int pos = dismissed;

        // Views that are GONE are skipped and do not count as a visible card
        for (int i = 0; i < count && pos < total; i++, pos++) {
            // A null convertView means the adapter builds a fresh view for every rebuild.
            final View view = adapter.getView(pos, null, this);
            if (view.getVisibility() != GONE) {
                addCard(view, i);
            } else {
                // Undoing the increment keeps the depth slot free for the next position; the pos <
                // total test ends the loop once positions run out.
                i--;
            }
        }
    }

    /**
     * Each new card goes in at index 0, beneath those already added, so the card added first ends
     * as the last child, the top. The adapter view must already carry layout params, whose size is
     * overwritten here.
     */
    private void addCard(View card, int depth) {
        final ViewGroup.LayoutParams lp = card.getLayoutParams();
        lp.width = cardWidth;
        lp.height = cardHeight;
        // The last argument asks addViewInLayout not to request a layout, since one is already
        // running.
        addViewInLayout(card, 0, lp, true);
        positionCard(card, depth, lp);
    }

    private void positionCard(View card, int depth, ViewGroup.LayoutParams lp) {

        // Only a card that requests layout is measured again, against the stored container specs
        // minus padding and contentPadding; others keep their last measured size.
        if (card.isLayoutRequested()) {

            final int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight()+contentPadding, lp.width);
            final int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom()+contentPadding, lp.height);

            card.measure(childWidthSpec, childHeightSpec);
        } else {
            cleanupLayoutState(card);
        }

        final int w = card.getMeasuredWidth();
        final int h = card.getMeasuredHeight();
        // Centres the card horizontally inside the padding: width 1080, no padding and a card 300
        // wide give left 390.
        final int left = (getWidth() + getPaddingLeft() - getPaddingRight() - w) / 2;
        final int top = getPaddingTop()+contentPadding;
        float scale;
        int t,b,l,r;

        // depth counts the cards above this one. Depth 0 gives scale 1.0 at top, 1 gives 0.85
        // at top + cardShift, and 2 gives 0.7 at top + 2 * cardShift. Depths at or beyond
        // maxVisible share the last offset but shrink to 1 - maxVisible * 0.15, e.g. 0.55 with
        // maxVisible 3.
        if (depth < maxVisible) {
            scale = 1.0f - depth * 0.15f;
            t = top + depth * cardShift;
            l = left;
            r = left + w;
            b = t + h;
        } else {
            scale = 1.0f - maxVisible * 0.15f;
            t = top + (maxVisible - 1) * cardShift;
            l = left;
            r = left + w;
            b = t + h;
        }
        card.layout(l, t, r, b);
        // With the pivot at the bottom edge, a scaled card keeps its bottom edge in place; a card
        // at depth 1 thus ends cardShift pixels lower than the top card and shows as a strip
        // beneath it.
        card.setPivotY(h);
        card.setScaleX(scale);
        card.setScaleY(scale);
    }


    private void attachDragListener() {
        if (this.getChildCount() > 0) {

            // The last child is the top card because addCard inserts each card at index 0.
            firstCard = getChildAt(this.getChildCount() - 1);
            if (firstCard != null) {
                // The inner callback ignores the listener's number argument and reports the
                // adapter position instead, then forwards everything to the client listener if one
                // is set.
                CardDragListener cardDragListener = new CardDragListener(this, new DragCardListener() {
                    @Override
                    public void onCardReturn(View card) {
                        if (dragCardListener != null) {
                            dragCardListener.onCardReturn(card);
                        }
                    }

                    @Override
                    public void onSwipedLeft(int number) {
                        // Example: dismissedCount goes from 0 to 1 and position 0 is reported;
                        // with 5 items and maxVisible 3, the third dismissal leaves 2 and calls
                        // onCardsRunningLow(2).
                        dismissedCount++;
                        if (dragCardListener != null) {
                            dragCardListener.onSwipedLeft(dismissedCount - 1);
                            int remaining = adapter.getCount() - dismissedCount;
                            if (remaining < maxVisible) {
                                dragCardListener.onCardsRunningLow(remaining);
                            }
                        }
                        // Requested whether or not a client listener is set, so the stack always
                        // moves on to the next item.
                        requestRelayout();
                    }

                    @Override
                    public void onSwipedRight(int number) {
                        dismissedCount++;
                        if (dragCardListener != null) {
                            dragCardListener.onSwipedRight(dismissedCount - 1);
                            int remaining = adapter.getCount() - dismissedCount;
                            if (remaining < maxVisible) {
                                dragCardListener.onCardsRunningLow(remaining);
                            }
                        }
                        requestRelayout();
                    }

                    @Override
                    public void onDragProgress(View view, double distance, int direction) {
                        if (dragCardListener != null) {
                            dragCardListener.onDragProgress(view, distance, direction);
                        }
                    }

                    @Override
                    public void onCardsRunningLow(int number) {
                        // Does not do any work.
                    }
                });
                firstCard.setOnTouchListener(cardDragListener);
                touchListener = cardDragListener;
            }
        }
    }

    /**
     * onLayout reads the flag to choose a rebuild over a plain reposition.
     */
    private void requestRelayout() {
        relayoutPending = true;
        requestLayout();
    }

    /**
     * Does nothing when no card is bound, for example while the adapter is empty.
     */
    public void swipeRight() {
        if (touchListener != null) {
            touchListener.swipeRight();
        }
    }

    public void swipeLeft() {
        if (touchListener != null) {
            touchListener.swipeLeft();
        }
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // uregister observer if we have set one already
        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
            dataObserver = null;
        }

        this.adapter = adapter;

        // register new Adapter if this isn't done already
        if (this.adapter != null && dataObserver == null) {
            dataObserver = new AdapterDataObserver();
            this.adapter.registerDataSetObserver(dataObserver);
        }

        // A new adapter starts again at position 0 and is rebuilt on the next layout.
        dismissedCount = 0;
        relayoutPending = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getFirstCard();
    }

    @Override
    public void setSelection(int i) {
        throw new UnsupportedOperationException();
    }

    /**
     * Package-private so CardDragListener can always reach the card currently on top.
     */
    View getFirstCard() {
        return firstCard;
    }


    /**
     * onChanged keeps dismissedCount, so the stack resumes at the same adapter position;
     * onInvalidated resets it to 0.
     */
    private class AdapterDataObserver extends DataSetObserver {

        @Override
        public void onInvalidated() {
            relayoutPending = true;
            requestLayout();
            dismissedCount = 0;
        }

        @Override
        public void onChanged() {
            relayoutPending = true;
            requestLayout();
        }
    }

    /**
     * The client listener receives returns, swipes, drag progress and the running-low count.
     */
    public void setDragCardListener(DragCardListener cardListener) {
        this.dragCardListener = cardListener;
    }

    /**
     * Read by CardDragListener for tilt during drags and exit swipes.
     */
    public float getAttrRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * Read by CardDragListener to move the cards beneath while the top card is dragged.
     */
    public int getAttrCardShift() {
        return cardShift;
    }

    /**
     * Used both by clients and, inside this class, by the container's own callback, which relays
     * events from CardDragListener to the client.
     */
    public static interface DragCardListener {

        /**---
         *
         * This is called when a card returns from being dragged
         * @param card view
         */
        void onCardReturn(View card);

        /**---
         * This is called when a card has been swiped off to the left side
         * @param number
         */
        void onSwipedLeft(int number);

        /**---
         * This is called when a card has been swiped off to the right side
         * @param number
         */
        void onSwipedRight(int number);

        /**---
         * This is called when there are only x cards left
         * @param number
         */
        void onCardsRunningLow(int number);

        /**---
         * Distance is the drag distance in pixels, capped at 300. Direction is 1 when the
         * card is right of the centre, -1 when left of it, 0 when centred.
         * @param view
         * @param distance
         * @param direction
         */
        void onDragProgress(View view, double distance, int direction);


    }

    /**
     * Touch handler for one top card; also runs the swipes started from code. A new instance is
     * made on each rebuild, so its cached sizes belong to a single card.
     */
    public static class CardDragListener implements View.OnTouchListener {

        private DragCardsView cardContainer;
        /**
         * Resting position of the top card, captured the first time cacheSizes runs.
         */
        private float originX;
        private float originY;

        private float downX;
        private float downY;
        /**
         * Offset of the card from its resting position, accumulated over moves and read back by
         * dragUpdater during a return.
         */
        private float dragX;
        private float dragY;
        private boolean initialized;
        /**
         * 0 when the press lands in the upper half of the card, 1 in the lower half; the lower
         * half halves and reverses the drag tilt and reverses the exit tilt.
         */
        private int side;

        private int parentHeight;
        private int parentWidth;

        private int cardWidth;
        private int cardHeight;
        private DragCardListener listener;
        private final int idleState=0;
        private final int activeState=1;

        /**
         * True from the start to the end of a return or fling animation; new gestures and swipes
         * are ignored while it holds.
         */
        private  boolean animating;
        // False for a gesture whose down came while a card animated, so its moves and up are
        // ignored too.
        private boolean touching;
        /**
         * About 0.7071, used to size the extra exit distance.
         */
        private final float cos45Degrees=(float)Math.cos(Math.toRadians(45));

        public CardDragListener(DragCardsView cardContainer, DragCardListener listener) {
            this.cardContainer= cardContainer;
            this.listener = listener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleDown(view, motionEvent);
                    break;
                case MotionEvent.ACTION_UP:
                    handleUp(view, motionEvent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleMove(view, motionEvent);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onCancel(view, motionEvent);
                    break;
            }
            // Consuming every event keeps the moves and the up coming to this card.
            return true;
        }

        private void onCancel(View view, MotionEvent event) {

        }

        private View getTopCard(){
            return cardContainer.getFirstCard();
        }

        private void handleUp(View view, MotionEvent motionEvent) {
            // Gestures that began during an animation end here; others let settle decide whether
            // the card returns or leaves.
            if (!touching) return;
            settle();
            downX =0f;
            downY = 0f;
        }

        private void handleDown(View view, MotionEvent motionEvent) {
            // touching is fixed at the down, so an animation that ends mid-gesture does not make
            // that gesture active.
            touching = !animating;
            if (animating) return;

            float x = motionEvent.getX();
            float y= motionEvent.getY();

            downX =x;
            downY = y;

            Log.d("zt","down " + downX + ":" + downY);

            // The first down fixes the origin and sizes; later downs keep them.
            cacheSizes();
            
            dragX =0f;
            dragY = 0f;

            // Example: a card 300 high pressed at y 100 gives side 0, at y 200 side 1.
            if (downY< cardHeight /2.f) {
                side=0;
            }else{
                side=1;
            }
        }

        /**
         * Values are cached only once per listener, so originX and originY stay the card's resting
         * spot even after it has been dragged.
         */
        private void cacheSizes() {
            View view =getTopCard();

            if (!initialized) {
                originX = view.getX();
                originY = view.getY();
                cardWidth = view.getWidth();
                cardHeight = view.getHeight();
                parentWidth = cardContainer.getWidth();
                parentHeight = cardContainer.getHeight();
                initialized = true;
            }
        }



        private void handleMove(View view, MotionEvent motionEvent) {
            if (!touching) return;
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            // The pointer's offset from the down point is added to the running drag on every move.
            float dx = x - downX;
            float dy = y - downY;
            dragX +=dx;
            dragY +=dy;


            double distance = getDragDistance();
            // Example: rotationDegrees 15, distance 300 and a 1080 wide container give about 4.17
            // degrees, halved and negated to about -2.08 for side 1.
            float rotation = (float) (cardContainer.getAttrRotationDegrees() * distance / parentWidth);

            if (side ==1){
                rotation = -rotation * .5f;
            }

            View cardView = getTopCard();
            cardView.setX(dragX + originX);
            cardView.setY(dragY + originY);

            // Tilt and the stack update while dragX is below 300, so every leftward drag updates
            // them, but at 300 or more to the right they keep their last values.
            if (dragX < 300) {
                cardView.setRotation(rotation);
                // The card beneath grows from 0.85 at rest to 1.0 at distance 300, and t rises
                // from top + cardShift to top: distance 150 with cardShift 20 gives scale 0.925
                // and top + 10.
                float scale = (float) (0.85 + (0.15 * distance / 300));

                int t = (int) (cardContainer.getPaddingTop()+cardContainer.contentPadding + (float) (cardContainer.getAttrCardShift() - cardContainer.getAttrCardShift() * distance / 300));
                int visibleCardIndex = 0;
                // Walks from the card just beneath the top down to the bottom; the bottom child,
                // unless it is the one just beneath, is only rescaled and keeps its place. Index 1
                // at distance 0 gets 0.7, matching its resting depth.
                for (int i = cardContainer.getChildCount() - 2; i >= 0; i--, visibleCardIndex++) {
                    View card = cardContainer.getChildAt(i);
                    if (i == 0 && visibleCardIndex > 0) {
                        float scaling = (scale - visibleCardIndex * 0.15f);
                        card.setScaleX(scaling);
                        card.setScaleY(scaling);
                        card.setPivotY(card.getHeight());

                    } else {
                        float scaling = (scale - visibleCardIndex * 0.15f);
                        card.setScaleX(scaling);
                        card.setScaleY(scaling);
                        card.setY(cardContainer.getAttrCardShift() * visibleCardIndex + t);
                        card.setPivotY(card.getHeight());
                    }
                }
            }

            // direction is 1 when the card's centre is right of the container centre.
            float leftGap = cardView.getX();
            // Space between the card's right edge and the container's right edge.
            float rightGap = parentWidth - (cardWidth + leftGap);
            int direction;
            if (leftGap > rightGap) {
                direction = 1;
            } else if (leftGap < rightGap) {
                direction = -1;
            } else {
                direction = 0;
            }
            // Goes to the container's callback, which passes it on to the client listener.
            listener.onDragProgress(cardView, distance, direction);
        }

        private void settle() {
            // Example: container 1000 wide, card 300 at originX 350 give borders 200 and 800
            // against a centre of dragX + 500, so dragX below -300 flings left and above 300
            // flings right.
            float halfWidth = cardWidth / 2;
            float leftBorder = (parentWidth / 5);
            float rightBorder = (leftBorder * 4);
            View cardView = getTopCard();

            // CASE 1. We are beyond the left border. The object shall be moved beyond
            // the visible area and dismissed.
            if (dragX + originX + halfWidth < leftBorder) {
                flingLeft();
            }
            // CASE 2. We are beyond the right border. The object shall be moved beyond
            // the visible area and dismissed.
            else if (dragX + originX + halfWidth > rightBorder){
                flingRight();
            }
            // CASE 3. We are somewhere in the midst of the screen. We return the card
            // to its initial position with a thump-spring animation. It will reach
            // the initial position in 350ms and perform 1 swing.
            else {
                // If the card didn't move at all, then just return;
                if (Math.abs(dragX) + Math.abs(dragY) == 0) return;

                // Returns to the resting place without tilt in 350 ms, with an overshoot tension
                // of 1.
                cardView.animate().setDuration(350)
                        .setInterpolator(new OvershootInterpolator(1f))
                        .x(originX)
                        .y(originY)
                        .rotation(0);

                // While the card returns, the cards below follow it; when it is back
                // the listener is told.
                cardView.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        animating = true;
                        // dragUpdater reposts itself until onAnimationEnd removes it, so the cards
                        // beneath follow the returning card.
                        cardView.post(dragUpdater);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        cardView.removeCallbacks(dragUpdater);
                        animating = false;
                        listener.onCardReturn(cardView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }
        }

        /**
         * Progress of swipeUpdater in steps from 0 to animSteps, used to grow the cards beneath
         * during a fling or swipe.
         */
        private int animStep=0;
        private int animSteps=10;

        /**
         * Flings come from settle and run 400 ms toward the card's current direction; the public
         * swipes below run 500 ms to fixed off-screen targets.
         */
        private void flingRight() {
            if (animating) return;
            animateCard(false, false, 400, true);
        }

        private void flingLeft() {
            if (animating) return;
            animateCard(true, false, 400, true);
        }

        public void swipeLeft() {
            if (animating) return;
            animateCard(true, true, 500, true);
        }

        public void swipeRight() {
            if (animating) return;
            animateCard(false, true, 500, true);
        }

        /**
         * cacheSizes here lets a swipe from code work before any touch has happened. At the end,
         * the stack is reset and the swipe reported, which makes the container rebuild.
         */
        public void animateCard(boolean left, boolean shouldSwipe, long duration, boolean notifyListener) {
            final View cardView = getTopCard();
            cacheSizes();

            float x;
            float y;
            float rotation;
            if (shouldSwipe) {
                if (left) {
                    // Example: a card 300 wide has exit distance about 124.3, so a left swipe ends
                    // at about x -424.3 and a right one at container width + 124.3.
                    x = -cardWidth - getExitDistance();
                    y = originY;
                } else {
                    x = parentWidth + getExitDistance();
                    y = originY;
                }
                rotation = getExitRotation(left);
            } else {
                // A fling continues to four times the card's current offset from its resting
                // place, with no tilt.
                x = originX + (cardView.getX() - originX)*4;
                y = originY + (cardView.getY() - originY)*4;
                rotation = 0;
            }

            cardView.animate().setDuration(duration)
                    .setInterpolator(new LinearInterpolator())
                    .x(x)
                    .y(y)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            animating = true;
                            animStep = 0;
                            cardView.post(swipeUpdater);
                         }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            cardView.removeCallbacks(swipeUpdater);

                            // The cards beneath are put at their next resting places before the
                            // callback triggers the rebuild.
                            restoreStack();
                            animating = false;
                            if (notifyListener) {
                                if (left) {
                                    // The 0 is ignored by the container's callback, which reports
                                    // the adapter position instead.
                                    listener.onSwipedLeft(0);
                                } else {
                                    listener.onSwipedRight(0);
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    })
                    .rotation(rotation);

        }

        /**
         * Equals cardWidth * (sqrt 2 - 1); a card 300 wide adds about 124.3 pixels.
         */
        private float getExitDistance() {
            float hypothenuse=cardWidth/cos45Degrees;
            return hypothenuse-cardWidth;
        }

        private float getExitRotation(boolean left) {
            float rotation;
            // Example: rotationDegrees 15, container 1080 wide and originX 390 give about 19.17
            // degrees; side 1 and a left swipe each flip the sign, so both together keep it
            // positive.
            rotation = cardContainer.getAttrRotationDegrees() * 2 * (parentWidth - originX) / parentWidth;
            if (side == 1) {
                rotation = -rotation;
            }
            if (left) {
                rotation = -rotation;
            }
            return rotation;
        }

        /**
         * Uses the drag scale at full distance: the card just beneath gets scale 1 at the rest top
         * and the next one 0.85 at top + cardShift, where the rebuild will place them.
         */
        private void restoreStack() {
            float t = cardContainer.getPaddingTop()+cardContainer.contentPadding;
            int visibleCardIndex=0;
            for (int i = cardContainer.getChildCount()-2; i >= 0; i--,visibleCardIndex++) {
                View card = cardContainer.getChildAt(i);
                if (i == 0 && visibleCardIndex >0){
                    float scaling =  (1-visibleCardIndex * 0.15f);
                    card.setScaleX(scaling);
                    card.setScaleY(scaling);
                    card.setPivotY(card.getHeight());
                }else {
                    float scaling = (1-visibleCardIndex * 0.15f);
                    card.setScaleX(scaling);
                    card.setScaleY(scaling);
                    card.setY(cardContainer.getAttrCardShift() * visibleCardIndex + t);
                    card.setPivotY(card.getHeight());
                }
            }
        }


        /**
         * Runs while a card returns: reads the card's animated position back into dragX and dragY
         * so the stack shrinks back with it, reports progress, and reposts itself.
         */
        private Runnable dragUpdater = new Runnable() {
            @Override
            public void run() {
                View cardView = getTopCard();
                dragX = cardView.getX()-originX;
                dragY = cardView.getY()-originY;

                double distance = getDragDistance();
                float scale = (float) (0.85 + (0.15 * (distance) / (300)));
                int t = (int) (cardContainer.getPaddingTop()+cardContainer.contentPadding+ (cardContainer.getAttrCardShift() - cardContainer.getAttrCardShift() * (distance) / (300)));

                int visibleCardIndex=0;
                for (int i = cardContainer.getChildCount()-2; i >= 0; i--,visibleCardIndex++) {
                    View card = cardContainer.getChildAt(i);
                    if (i == 0 && visibleCardIndex >0){
                        float scaling = (scale - visibleCardIndex * 0.15f);
                        card.setScaleX(scaling);
                        card.setScaleY(scaling);
                        card.setPivotY(card.getHeight());

                    }else {
                        float scaling = (scale - visibleCardIndex * 0.15f);
                        card.setScaleX(scaling);
                        card.setScaleY(scaling);
                        card.setY(cardContainer.getAttrCardShift() * visibleCardIndex + t);
                        card.setPivotY(card.getHeight());
                    }
                }

                float leftGap = cardView.getX();
                float rightGap = parentWidth - (cardWidth + leftGap);
                int direction;
                if (leftGap > rightGap) {
                    direction = 1;
                } else if (leftGap < rightGap) {
                    direction = -1;
                } else {
                    direction = 0;
                }

                listener.onDragProgress(cardView, distance, direction);
                cardView.post(dragUpdater);

            }
        };

        /**
         * Runs while a card leaves: starts at the step matching the current drag distance and adds
         * one step per run up to animSteps. Example: distance 150 gives step 5, scale 0.925 and
         * top + 10 for cardShift 20.
         */
        private Runnable swipeUpdater = new Runnable() {
            @Override
            public void run() {
                View cardView = getTopCard();

                // Start the stack animation from the current drag distance
                if (animStep == 0){

                    double distance = getDragDistance();
                    // If this yields 0, the step still becomes 1 at the end of this run, so the
                    // start is not computed again.
                    animStep = (int) (distance*animSteps  /(300));


                }
                float scale = (float) (animStep * 0.15 / animSteps + 0.85);
                // Integer arithmetic: cardShift 20 at step 3 shifts by 6, truncated.
                int t = cardContainer.getPaddingTop()+cardContainer.contentPadding+ (cardContainer.getAttrCardShift() - (animStep * cardContainer.getAttrCardShift() ) / animSteps );

                int visibleCardIndex=0;
                for (int i = cardContainer.getChildCount()-2; i >= 0; i--,visibleCardIndex++) {
                    View card = cardContainer.getChildAt(i);
                    if (i == 0 && visibleCardIndex >0){
                        float scaling = (scale - visibleCardIndex * 0.15f);
                        card.setScaleX(scaling);
                        card.setScaleY(scaling);
                        card.setPivotY(card.getHeight());

                    }else {
                        float scaling = (scale - visibleCardIndex * 0.15f);
                        card.setScaleX(scaling);
                        card.setScaleY(scaling);
                        card.setY(cardContainer.getAttrCardShift() * visibleCardIndex + t);
                        card.setPivotY(card.getHeight());
                    }
                }

                if (animStep < animSteps){
                    animStep++;
                }
                // Reposts until onAnimationEnd removes it; past the last step it keeps applying
                // the full-size values.
                cardView.post(swipeUpdater);

        }

    };

        /**
         * Euclidean length of the drag, capped at 300 so scale and shift stop changing there:
         * dragX 180 and dragY 240 give exactly 300.
         */
        public double getDragDistance() {
            double distance = Math.sqrt(dragX *dragX +dragY *dragY);
            return distance>300? 300:distance;
        }

    }

}
