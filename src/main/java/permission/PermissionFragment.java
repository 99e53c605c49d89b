/*
 * Requests Android runtime permissions through a headless fragment and reports one combined result
 * to a callback. The static entry points all lead into requestPermissionList, which answers at
 * once when every permission is already held. Otherwise it adds a fresh fragment that carries the
 * list and the callback. The fragment asks the system in onCreate, then in
 * onRequestPermissionsResult removes itself and reports granted only if no result is denied.
 */
package permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

public class PermissionFragment extends Fragment {
    /**
     * Raw list of permission name strings, set by requestPermissionList before the fragment is
     * added and read once in onCreate.
     */
    private List permissions;
    private PermissionCallback callback;

    public static void requestPermission(Activity activity,String permission, PermissionCallback callback) {
        requestPermissionArray(activity,new String[]{permission},callback);
    }

    public static void requestPermissionList(Activity activity,List permissions, PermissionCallback callback) {
        // An empty list also passes allGranted, so the callback gets PERMISSION_GRANTED and no
        // fragment is added.
        if(allGranted(activity,permissions)) {
            callback.onResult(PackageManager.PERMISSION_GRANTED);
            return;
        }

        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        // The commit runs asynchronously, so onCreate and the system dialog happen later on the
        // main thread.
        activity.getFragmentManager().beginTransaction().add(fragment, "permissionHelper").commit();
    }

    public static void requestPermissionArray(Activity activity,String[] permissions, PermissionCallback callback) {
        requestPermissionList(activity,Arrays.asList(permissions),callback);
    }

    private static boolean allGranted(Context context,List permissions){
        // Starts true, so an empty list counts as granted, and stops at the first missing
        // permission, e.g. [CAMERA granted, RECORD_AUDIO denied] returns false.
        boolean grant = true;
        for(Object per:permissions){
            grant = ContextCompat.checkSelfPermission(context,(String)per) == PackageManager.PERMISSION_GRANTED;
            if(!grant)break;
        }
        return grant;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(permissions!=null && permissions.size()>0) {
            // The same request code 0x100 is matched in onRequestPermissionsResult; results
            // carrying any other code get no callback.
            requestPermissions((String[]) permissions.toArray(new String[1]), 0x100);
        }else{
            // With no list there is nothing to ask, so the fragment removes itself and reports
            // granted; a failure to remove is only printed.
            try{
                FragmentManager fm = getActivity().getFragmentManager();
                if(fm!=null) {
                    fm.beginTransaction().remove(PermissionFragment.this).commitAllowingStateLoss();
                }
            }catch (Exception e){e.printStackTrace();}
            if(callback!=null){
                callback.onResult(PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResult) {
        FragmentManager fm = getActivity().getFragmentManager();
        if(fm!=null) {
            fm.beginTransaction().remove(PermissionFragment.this).commit();
        }

        switch (requestCode){
            case 0x100:
                for (int result : grantResult) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        callback.onResult(PackageManager.PERMISSION_DENIED);
                        return;
                    }
                }
                callback.onResult(PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * result is 0 when every permission is granted and -1 when any is denied.
     */
    public interface PermissionCallback{
        void onResult(int result);
    }
}
