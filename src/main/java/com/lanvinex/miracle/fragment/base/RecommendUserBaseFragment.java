/*
 * Keeps static lists of recommended users, split into talent, classmate and common lists. Because
 * the lists are static, every instance shares them, and the isTalentsChange and isClassmatesChange
 * flags mark edits to each group. init() must create the lists before the instance methods run,
 * and reset() sets them back to null. The talent and classmate groups sync selection with each
 * other and absorb matching common users. updateRecommendUser then merges the selected users and
 * all common users into a duplicate-free commit list, whose IDs getCommitRecommendUsersId joins
 * with commas.
 */
package com.lanvinex.miracle.fragment.base;

import com.lanvinex.miracle.model.RecommendUser;
import com.lanvinex.miracle.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RecommendUserBaseFragment extends SubBasicFragment {
    /**
     * Rebuilt from scratch on each call to updateRecommendUser. Between calls it holds the last
     * merged result.
     */
    private static List<RecommendUser> commitRecommendUsers;
    //判断天赋有无改动
    public static boolean isTalentsChange;
    //判断同学有无改动
    public static boolean isClassmatesChange;
    //声明天赋变量
    private static List<RecommendUser> mTalentsRecommendUsers;
    private static List<RecommendUser> commonRecommendUsers;
    private static List<RecommendUser> mClassmatesRecommendUsers;

    /**
     * Replaces all four lists with new empty ones. Most instance methods use the lists without a
     * null check, so this must be called first and again after reset.
     */
    public static void init(){
        commitRecommendUsers = new ArrayList<RecommendUser>();
        commonRecommendUsers = new ArrayList<RecommendUser>();
        mTalentsRecommendUsers = new ArrayList<RecommendUser>();
        mClassmatesRecommendUsers = new ArrayList<RecommendUser>();

    }


    /**
     * Takes selected talents (nIsSelect == 1), then selected classmates, then every common user,
     * and removes duplicates. For example, talent A selected, classmate A selected, classmate B
     * unselected and common C give A, A, C, which reduces to A and C.
     */
    synchronized public void updateRecommendUser() {

        List<RecommendUser> temp = new ArrayList<>();

        if (commitRecommendUsers == null)
            commitRecommendUsers = new ArrayList<>();
        commitRecommendUsers.clear();
        //添加触发用户到要提交的列表中
        for (RecommendUser u : mTalentsRecommendUsers) {
            if (u.getnIsSelect() == 1) {
                commitRecommendUsers.add(u);
            }
        }
        for (RecommendUser u : mClassmatesRecommendUsers) {
            if (u.getnIsSelect() == 1) {
                commitRecommendUsers.add(u);
            }
        }
        //添加普通用户到要提交的列表
        commitRecommendUsers.addAll(commonRecommendUsers);
        // removeDuplicate clears and refills commitRecommendUsers itself and returns that same
        // list, so the copy in temp is what survives the clear on the next line.
        temp.addAll(removeDuplicate(commitRecommendUsers));
        commitRecommendUsers.clear();
        commitRecommendUsers.addAll(temp);
        Logger.info("RecommendUserBaseFragment", commitRecommendUsers.size() + "");
        temp.clear();
    }

    //将列表里面重复的对象删除
    public static List<RecommendUser> removeDuplicate(List<RecommendUser> list) {
        // Duplicates are judged by RecommendUser's equals and hashCode, and copying through a
        // HashSet does not keep the original order.
        Set<RecommendUser> set = new HashSet<RecommendUser>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    public static List<RecommendUser> getCommitRecommendUsers() {
        return commitRecommendUsers;
    }


    /**
     * Users with IDs 5 and 9 give "5,9", with the trailing comma cut off. A null or empty list
     * gives an empty string.
     */
    public static String getCommitRecommendUsersId(){
        String ids="";
        if (commitRecommendUsers!=null&&commitRecommendUsers.size()>0){
            for (RecommendUser recommendUser:commitRecommendUsers){
                ids+=recommendUser.getnUserID()+",";
            }
        }
        ids=ids.contains(",")?ids.substring(0,ids.length()-1): ids;
        return ids;
    }

    public static void reset() {
        // Runs only if the commit list exists, and then expects the other three lists to exist as
        // well. After this, init must be called before the lists are used again.
        if (commitRecommendUsers != null) {
            commitRecommendUsers.clear();
            commitRecommendUsers = null;
            mClassmatesRecommendUsers.clear();
            mClassmatesRecommendUsers = null;
            mTalentsRecommendUsers.clear();
            mTalentsRecommendUsers = null;
            commonRecommendUsers.clear();
            commonRecommendUsers = null;
        }
    }
    /////////天赋用户的列表相关操作方法/////////////////
    //点亮或熄灭天赋界面触发用户的同时点亮或熄灭同学
    public void updateClassmateByTalents(){
        // For each talent, copies its selection state to the first equal classmate whose state
        // differs, then stops searching for that talent.
        for (RecommendUser tr : mTalentsRecommendUsers) {
            for (RecommendUser cr : mClassmatesRecommendUsers) {
                if (tr.equals(cr) && tr.getnIsSelect() != cr.getnIsSelect()) {
                    cr.setnIsSelect(tr.getnIsSelect());
                    isClassmatesChange = true;
                    break;
                }
            }
        }
    }


    //////////////推荐同学的列表相关操作方法//////////////////////
    //与普通列表中相等的同学点亮，并从普通列表中移除
    public void updateClassmatesRecommendUsers(){
        // A classmate that also appears among the common users is marked selected and that common
        // entry is removed, so the user ends up in only one list.
        for (RecommendUser r : mClassmatesRecommendUsers) {
            for (int i = 0; i < commonRecommendUsers.size(); i++) {
                if (r.equals(commonRecommendUsers.get(i))) {
                    if (r.getnIsSelect() != 1) {
                        r.setnIsSelect(1);
                        isClassmatesChange = true;
                    }
                    commonRecommendUsers.remove(i);
                }
            }
        }
    }


    //替换同学推荐列表
    public void addAllClassmatesRecommendUsers(List<RecommendUser> list){
        // Has no effect before init, because the list is null then. Otherwise it replaces the
        // contents and marks the classmates as changed, even if the new list is the same.
        if (mClassmatesRecommendUsers != null) {
            mClassmatesRecommendUsers.clear();
            mClassmatesRecommendUsers.addAll(list);
            isClassmatesChange = true;
        }
    }

    //存在相等触发相等对象，设置触发
    public void ADClassmatesRecommendUsers(RecommendUser aim){
        // Copies aim's selection state to every equal classmate and marks the group as changed
        // whenever a match is found, even if the state was already the same.
        if (mClassmatesRecommendUsers!=null){
            for (RecommendUser r : mClassmatesRecommendUsers) {
                if(r.equals(aim)){
                    r.setnIsSelect(aim.getnIsSelect());
                    isClassmatesChange = true;
                }
            }
        }
    }



    //关闭同学的列表时，将已触发的player转换到普通列表
    public void addClassmatesToCommonRecommendUsers() {

        // Only selected classmates move to the common list, and unselected ones are dropped. For
        // example, A selected and B unselected add only A to the common list, and the classmate
        // list ends up empty.
        if (commonRecommendUsers != null && mClassmatesRecommendUsers != null) {
            List<RecommendUser> temp = new ArrayList<>();
            temp.addAll(mClassmatesRecommendUsers);
            for (Iterator<RecommendUser> it = temp.iterator(); it.hasNext(); ) {
                RecommendUser r = it.next();
                if (r.getnIsSelect() == 1) {
                    continue;
                }
                it.remove();

            }
            commonRecommendUsers.addAll(temp);
            mClassmatesRecommendUsers.clear();
        }
    }

    public static List<RecommendUser> getmClassmatesRecommendUsers() {
        // Returns the shared list itself, so callers that change it change the state of every
        // instance.
        return mClassmatesRecommendUsers;
    }


    ////////天赋用户的列表相关操作方法/////////////////
    //与普通列表中相等的天赋user点亮，并从普通列表中移除该普通user
    public void updateTalentsRecommendUsers(){
        // Same as the classmate version but for talents: matching common users are removed and the
        // talent is marked selected.
        for (RecommendUser tr : mTalentsRecommendUsers) {
            for (int i = 0; i < commonRecommendUsers.size(); i++) {
                if (tr.equals(commonRecommendUsers.get(i))) {
                    if (tr.getnIsSelect() != 1) {
                        tr.setnIsSelect(1);
                        isTalentsChange = true;
                    }
                    commonRecommendUsers.remove(i);
                }
            }
        }
    }


    //替换天赋推荐列表
    public void addAllTalentsRecommendUsers(List<RecommendUser> list){
        // Does nothing before init. Otherwise it replaces the talents and sets isTalentsChange.
        if (mTalentsRecommendUsers != null) {
            mTalentsRecommendUsers.clear();
            mTalentsRecommendUsers.addAll(list);
            isTalentsChange = true;
        }
    }

    /**
     * Copies aim's selection state to every equal talent entry.
     */
    public void ADTalentsRecommendUsers(RecommendUser aim){
        if (mTalentsRecommendUsers!=null){
            for (RecommendUser r : mTalentsRecommendUsers) {
                if(r.equals(aim)){
                    r.setnIsSelect(aim.getnIsSelect());
                    isTalentsChange = true;
                }
            }
        }
    }

    public static List<RecommendUser> getmTalentsRecommendUsers() {
        return mTalentsRecommendUsers;
    }


    /**
     * Moves only the selected talents to the common list, then empties the talent list.
     */
    public void addTalentToCommonRecommendUsers() {
        if (commonRecommendUsers != null && mTalentsRecommendUsers != null) {
            List<RecommendUser> temp = new ArrayList<>();
            temp.addAll(mTalentsRecommendUsers);
            for (Iterator<RecommendUser> it = temp.iterator(); it.hasNext(); ) {
                RecommendUser r = it.next();
                if (r.getnIsSelect() == 1) {
                    continue;
                }
                it.remove();
            }
            commonRecommendUsers.addAll(temp);
            mTalentsRecommendUsers.clear();
        }
    }

    /**
     * For each classmate, pushes its selection state to the first equal talent that differs.
     */
    public void updateTalentsByClassmate(){
        for (RecommendUser cr : mClassmatesRecommendUsers) {
            for (RecommendUser tr : mTalentsRecommendUsers) {
                if (cr.equals(tr) && cr.getnIsSelect() != tr.getnIsSelect()) {
                    tr.setnIsSelect(cr.getnIsSelect());
                    isTalentsChange = true;
                    break;
                }
            }
        }
    }
}
