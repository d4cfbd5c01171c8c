/*
 * Hosts one fragment whose class name arrives in the "target" extra. The fragment is created
 * reflectively and added under that name as its tag, only on first creation, because saved state
 * restores it after recreation. The back key is intercepted while a PostCardReverseFragment shows
 * its background side: orientation returns to portrait and the front side is shown instead of
 * leaving.
 */
package com.lanvinex.miracle.activity.impl;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMFragmentActivity;
import com.lanvinex.miracle.fragment.impl.PostCardReverseFragment;

import java.util.List;

public class PostCardActivity extends BaseUMFragmentActivity {
    public  static final String EXTRA_TARGET = "target";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_card_activity);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            addFragmentFromIntent();
        }
    }

    private void addFragmentFromIntent(){
        Intent intent = getIntent();
        if(intent == null){
            return;
        }
        try{
            String targetFragment = intent.getStringExtra(EXTRA_TARGET);
            if(targetFragment != null){
                // The extra must name a Fragment class that has a public no-argument constructor.
                // A class that is missing or cannot be instantiated is only printed, and nothing
                // is added to the container.
                Fragment fragment = (Fragment) Class.forName(targetFragment).newInstance();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fm_post_card_content, fragment, targetFragment);
                fragmentTransaction.commit();
            }
        }catch(ClassNotFoundException e){
            e.printStackTrace();
        }catch(InstantiationException e){
            e.printStackTrace();
        }catch(IllegalAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * 重写onKeyDown方法,处理从横屏onKeyDown返回竖屏
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if(fragments != null && !fragments.isEmpty()){
                // The last fragment in the manager's list is checked first, as the one most
                // recently added.
                Fragment fragment = fragments.get(fragments.size() - 1);
                if(fragment instanceof PostCardReverseFragment){
                    PostCardReverseFragment reverseFragment = (PostCardReverseFragment)fragment;
                    if(reverseFragment.isBackground()){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        reverseFragment.showFrontground();
                        return true;
                    }
                }
            }
            // Fallback lookup by the literal tag "PostCardReverseFragment", for when the last
            // fragment is not a reverse fragment in its background state.
            PostCardReverseFragment fragment = (PostCardReverseFragment) fragmentManager.findFragmentByTag("PostCardReverseFragment");
            if(fragment != null && fragment.isBackground()){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fragment.showFrontground();
                return true;
            }
        }
        // Other keys, and back with no reverse fragment in its background state, get the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
