/*
 * Turns horizontal swipes over the flipper into moves of a page indicator: each child of the
 * R.id.buttons layout is one marker, and the active index is kept in the hosting EffectsActivity's
 * currentView field, so the context must be an EffectsActivity.
 */
package com.norlero.funnycamera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper 
{
    private float oldTouchValue;
    private Context ctx;

    public MyViewFlipper(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        ctx = context;
    }


    /**
     * Marks marker n active without resetting any other marker.
     */
    public void setCurrentView(int n)
    {
    	LinearLayout ll = (LinearLayout) findViewById(R.id.buttons);
        ImageView nt = (ImageView)ll.getChildAt(n);
        nt.setImageResource(R.drawable.active);
    }

    
    /**
     * A drag of more than 20 px between down and up moves the indicator by one within indices 0 to
     * 6 and returns true, so the gesture is intercepted from the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent touchevent) 
    {
    	int active = ((EffectsActivity)ctx).currentView;
    Log.v("event2","event2");

        switch (touchevent.getAction())
        {
        // when user first touches the screen we record the x coordinate
        case MotionEvent.ACTION_DOWN:
        {
        	// Kept for comparison on ACTION_UP; movement in between is not tracked.
        	oldTouchValue = touchevent.getX();
            break;
        }
        case MotionEvent.ACTION_UP:
        {      	     
            float currentX = touchevent.getX();
            Log.v("event2",""+((int)(oldTouchValue - currentX)));
            
            // Handling left to right screen swap.
            if (oldTouchValue - currentX < -20 && active>0)
            {
            	// Finger moved right by more than 20 px, e.g. down at 100 and up at 150 gives -50:
            	// go to the previous marker unless already at 0.
            	LinearLayout ll = (LinearLayout) findViewById(R.id.buttons);

                // Set old inactive.
                ImageView old = (ImageView)ll.getChildAt(active);
                old.setImageResource(R.drawable.inactive);

                // Set next active.
                ImageView nt = (ImageView)ll.getChildAt(active-1);
                nt.setImageResource(R.drawable.active);
                
                ((EffectsActivity)ctx).currentView = active-1;
                        
                active--;
                return true;
            }

            // Handling right to left screen swap.
            if (oldTouchValue - currentX > 20 && active<6)
            {
            	// Finger moved left by more than 20 px, e.g. down at 300 and up at 250 gives 50:
            	// go to the next marker unless already at 6.
            	LinearLayout ll = (LinearLayout) findViewById(R.id.buttons);

                // Set old inactive.
                ImageView old = (ImageView)ll.getChildAt(active);
                old.setImageResource(R.drawable.inactive);

                // Set next active.
                ImageView nt = (ImageView)ll.getChildAt(active+1);
                nt.setImageResource(R.drawable.active);
                
                ((EffectsActivity)ctx).currentView = active+1;

                active++;                
                return true;
            }
            break;
        }
        }
        
        ((EffectsActivity)ctx).currentView = active;
        
        // Taps and short drags fall through here, leaving the event to the children.
        return false;
    }

}
