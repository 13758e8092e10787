/*
 * Turns three integer axis readings into a rotation angle for a View and applies it on the UI
 * thread. getAngle converts the readings into degrees, ignores changes under three degrees and
 * keeps the last accepted angle. rotate swaps the first two axes, applies the mirror sign and
 * posts setRotation. A static shared instance exists, and setInstance moves the target view under
 * the class lock that the posted update also takes.
 */
package com.meldatec.itangying.tools;

import android.app.Activity;
import android.view.View;

import com.meldatec.itangying.mytcpsocket.L;

public class AxisRotate {


    /**
     * Direction of the last change, null until the first call and used only for logging reversals.
     */
    Boolean isBigger  ;
    private double last_angle = 0;
    private double init_angle = -90;
    private double min_rotate_angle = 3;
    private  boolean isMirror = false;

    private View rotateView;

    public AxisRotate(View view) {
         rotateView = view;
    }
    private static AxisRotate _instance = null;

    public static synchronized AxisRotate getInstance() {
        if (_instance == null) {
            _instance = new AxisRotate(null);
        }

        return _instance;
    }

    /**
     * A null instance detaches the view from the current shared one; a non-null instance gets the
     * view attached before it becomes the shared instance.
     */
    public static synchronized void setInstance(AxisRotate instance ,View view) {

        if (instance == null && _instance != null) {
            _instance.rotateView = null;
        }else if(instance != null) {
            instance.rotateView = view;
        }
        _instance = instance;
    }

    /**
     * Example: x=0, y=1, z=1 gives ydg=45 and xdg=0, so dg=45; with last_angle 0 the change is at
     * least 3, so last_angle becomes 45 and the result is -45.
     */
    public double getAngle(int x, int y, int z) {

        double ydg = Math.atan(y / Math.sqrt((double) x * x + z * z));
        ydg = ydg * 180 / Math.PI;

        L.d("axis2","ydg:"+ ydg);

        double xdg = Math.atan(x / Math.sqrt((double) y * y + z * z));
        xdg = xdg * 180 / Math.PI;

        L.d("axis2","xdg:"+ xdg);



          // As |xdg| nears 90 the divisor below nears zero, so from 70 degrees on the previous
          // angle is returned.
          if(Math.abs(xdg) >=70) {

              L.d("axis", "x:" + x + " y:" + y + " z:" + z + " lastangle:" + last_angle);
              return last_angle + init_angle;
          }

        // Example: ydg=30 at xdg=45 is divided by 0.5 and gives 60; for negative z that becomes
        // 180-60 = 120.
        double dg = 0d;
        // scale ydg by how far the device is tilted on the x axis
        double angle =   ydg /((90.0 -Math.abs(xdg))/90.0 );


        if (z < 0) {
            dg = 180 - angle;
        } else {
            dg = angle;
        }

        if(dg > last_angle){
            if(isBigger != Boolean.TRUE ){
                L.d("axis2 bigger","reverse x:"+ x +" y:" + y + " z:" + z + " odg:"+angle+"  dg:" + dg);
                isBigger = Boolean.TRUE;
            }
        }else{
            if(isBigger != Boolean.FALSE ){
                L.d("axis2 smaller","reverse x:"+ x +" y:" + y + " z:" + z + " odg:"+angle+"  dg:" + dg);
                isBigger = Boolean.FALSE;
            }
        }

        // All-zero input gives 0/0, so dg is NaN; it counts as 0, so NaN never reaches last_angle.
        if (Double.isNaN(dg)) dg = 0d;

        // Dead band: a change under 3 degrees keeps the previous angle, so small jitter does not
        // move the view.
        if(Math.abs(dg - last_angle) < min_rotate_angle){
            dg = last_angle;
        }else{
            last_angle = dg;
        }

        L.d("axis","x:"+ x +" y:" + y + " z:" + z + " odg:" +angle + "  dg:" + dg);

        return dg+ init_angle;

    }



    public synchronized void rotate(int x, int y, int z){


        final double angle = (isMirror?-1:1) * getAngle(y,x,z);

        L.d("rotate",""+angle);

        // The view's context must be an Activity or the cast throws; the runnable rechecks the
        // view because setInstance may clear it first.
        if(rotateView != null) {
            ((Activity) rotateView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    synchronized (AxisRotate.class) {
                        if(rotateView != null) {
                            rotateView.setRotation((float) angle);
                        }
                    }
                }
            });
        }
    }

    public void setMirror(boolean mirror) {
        isMirror = mirror;
    }

}
