/*
 * Maps layout resource ids and view tags to binding classes for fourteen layouts. A layout id is
 * first turned into a small local code by INTERNAL_LAYOUT_ID_LOOKUP. That code picks a switch
 * branch, and the view's tag is checked against the one string that branch accepts before its
 * binding object is built. getLayoutId goes the other way, from tag string to layout id, through
 * InnerLayoutIdLookup, and convertBrIdToString reads InnerBrLookup. The lookup table, the switch
 * and the tag map must all list the same layouts for a layout to resolve both ways.
 */
package barton.edu.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import barton.edu.app.databinding.ActionListRowBindingImpl;
import barton.edu.app.databinding.CourseFileListRowBindingImpl;
import barton.edu.app.databinding.FundAmountRowBindingImpl;
import barton.edu.app.databinding.LayoutActionsBindingImpl;
import barton.edu.app.databinding.LayoutCommunicationBindingImpl;
import barton.edu.app.databinding.LayoutCourseFilesBindingImpl;
import barton.edu.app.databinding.LayoutForgotPasswordBindingImpl;
import barton.edu.app.databinding.LayoutRatingsBindingImpl;
import barton.edu.app.databinding.LayoutRegisterRoleBindingImpl;
import barton.edu.app.databinding.LayoutRegisterSubmitBindingImpl;
import barton.edu.app.databinding.LayoutResetPasswordBindingImpl;
import barton.edu.app.databinding.LessonHistoryListRowBindingImpl;
import barton.edu.app.databinding.LessonListRowBindingImpl;
import barton.edu.app.databinding.TransactionRowBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fourteen layouts are handled here, and their local codes run from 1 to 14 with no gaps, so each
 * code has its own switch case.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, which leaves
     * 0 free to mean an unknown layout.
     */
    private static final int LAYOUT_ACTIONLISTROW = 1;
    private static final int LAYOUT_COURSEFILELISTROW = 2;
    private static final int LAYOUT_FUNDAMOUNTROW = 3;
    private static final int LAYOUT_LAYOUTACTIONS = 4;
    private static final int LAYOUT_LAYOUTCOMMUNICATION = 5;
    private static final int LAYOUT_LAYOUTCOURSEFILES = 6;
    private static final int LAYOUT_LAYOUTFORGOTPASSWORD = 7;
    private static final int LAYOUT_LAYOUTRATINGS = 8;
    private static final int LAYOUT_LAYOUTREGISTERROLE = 9;
    private static final int LAYOUT_LAYOUTREGISTERSUBMIT = 10;
    private static final int LAYOUT_LAYOUTRESETPASSWORD = 11;
    private static final int LAYOUT_LESSONHISTORYLISTROW = 12;
    private static final int LAYOUT_LESSONLISTROW = 13;
    private static final int LAYOUT_TRANSACTIONROW = 14;
    /**
     * Keyed by layout resource id and valued by local code; it is sized 14 to match the entries
     * put in the static block.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

    static {
        // Each put pairs a layout with its local code; a layout left out here makes getDataBinder
        // return null for it even if a switch case exists.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.action_list_row, LAYOUT_ACTIONLISTROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.course_file_list_row, LAYOUT_COURSEFILELISTROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fund_amount_row, LAYOUT_FUNDAMOUNTROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_actions, LAYOUT_LAYOUTACTIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_communication, LAYOUT_LAYOUTCOMMUNICATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_course_files, LAYOUT_LAYOUTCOURSEFILES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_forgot_password, LAYOUT_LAYOUTFORGOTPASSWORD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_ratings, LAYOUT_LAYOUTRATINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_register_role, LAYOUT_LAYOUTREGISTERROLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_register_submit, LAYOUT_LAYOUTREGISTERSUBMIT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_reset_password, LAYOUT_LAYOUTRESETPASSWORD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lesson_history_list_row, LAYOUT_LESSONHISTORYLISTROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lesson_list_row, LAYOUT_LESSONLISTROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.transaction_row, LAYOUT_TRANSACTIONROW);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Worked case: passing R.layout.fund_amount_row yields 3, which selects the
        // LAYOUT_FUNDAMOUNTROW branch, while a layout not in the table yields 0.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Unknown layouts give null rather than an exception, and the view is never examined for
        // them.
        if (localizedLayoutId <= 0) {
            return null;
        }
        // The tag is read only after the layout is known, so a known layout whose root view has no
        // tag is an error, not a null result.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Each branch accepts exactly one tag string: a view of layout 3 tagged
        // "layout/fund_amount_row_0" gets a FundAmountRowBindingImpl, and any other tag on it
        // throws IllegalArgumentException naming the received tag.
        switch (localizedLayoutId) {
            case LAYOUT_ACTIONLISTROW:
                // equals is called on the literal, so a tag of any type can be compared without a
                // cast, and a non-String tag simply fails the match.
                if ("layout/action_list_row_0".equals(tag)) {
                    return new ActionListRowBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for action_list_row is invalid. Received: " + tag);
            case LAYOUT_COURSEFILELISTROW:
                if ("layout/course_file_list_row_0".equals(tag)) {
                    return new CourseFileListRowBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for course_file_list_row is invalid. Received: " + tag);
            case LAYOUT_FUNDAMOUNTROW:
                if ("layout/fund_amount_row_0".equals(tag)) {
                    return new FundAmountRowBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fund_amount_row is invalid. Received: " + tag);
            case LAYOUT_LAYOUTACTIONS:
                if ("layout/layout_actions_0".equals(tag)) {
                    return new LayoutActionsBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_actions is invalid. Received: " + tag);
            case LAYOUT_LAYOUTCOMMUNICATION:
                if ("layout/layout_communication_0".equals(tag)) {
                    return new LayoutCommunicationBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_communication is invalid. Received: " + tag);
            case LAYOUT_LAYOUTCOURSEFILES:
                if ("layout/layout_course_files_0".equals(tag)) {
                    return new LayoutCourseFilesBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_course_files is invalid. Received: " + tag);
            case LAYOUT_LAYOUTFORGOTPASSWORD:
                if ("layout/layout_forgot_password_0".equals(tag)) {
                    return new LayoutForgotPasswordBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_forgot_password is invalid. Received: " + tag);
            case LAYOUT_LAYOUTRATINGS:
                if ("layout/layout_ratings_0".equals(tag)) {
                    return new LayoutRatingsBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_ratings is invalid. Received: " + tag);
            case LAYOUT_LAYOUTREGISTERROLE:
                if ("layout/layout_register_role_0".equals(tag)) {
                    return new LayoutRegisterRoleBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_register_role is invalid. Received: " + tag);
            case LAYOUT_LAYOUTREGISTERSUBMIT:
                if ("layout/layout_register_submit_0".equals(tag)) {
                    return new LayoutRegisterSubmitBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_register_submit is invalid. Received: " + tag);
            case LAYOUT_LAYOUTRESETPASSWORD:
                if ("layout/layout_reset_password_0".equals(tag)) {
                    return new LayoutResetPasswordBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_reset_password is invalid. Received: " + tag);
            case LAYOUT_LESSONHISTORYLISTROW:
                if ("layout/lesson_history_list_row_0".equals(tag)) {
                    return new LessonHistoryListRowBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for lesson_history_list_row is invalid. Received: " + tag);
            case LAYOUT_LESSONLISTROW:
                if ("layout/lesson_list_row_0".equals(tag)) {
                    return new LessonListRowBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for lesson_list_row is invalid. Received: " + tag);
            case LAYOUT_TRANSACTIONROW:
                if ("layout/transaction_row_0".equals(tag)) {
                    return new TransactionRowBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for transaction_row is invalid. Received: " + tag);
            // Reached only if the lookup holds a code with no case; as the tables stand, every
            // stored code from 1 to 14 has a case.
            default:
                return null;
        }
    }

    /**
     * Only views[0] is inspected, and no binding object is ever built on this path.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array, an unknown layout, or a tagged first view each return null; only
        // a known layout whose first view has no tag reaches the throw.
        if (views == null || views.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // A null tag is caught before the map read. A null or unrecognised tag returns 0, and a
        // match returns the layout id, so "layout/transaction_row_0" gives
        // R.layout.transaction_row.
        if (tag == null || (tmpVal = InnerLayoutIdLookup.sKeys.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 is registered, so 0 returns "_all" and any other id returns null from
        // SparseArray.get.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Builds a new list on each call, holding a single mapper from the androidx base adapters
        // package.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Being a nested class, its table is filled the first time sKeys is read, not when the outer
     * class loads.
     */
    private static class InnerBrLookup {
        /**
         * Capacity 2 is only an initial size; one entry is stored.
         */
        static final SparseArray<String> sKeys = new SparseArray<>(2);

        private InnerBrLookup() {
        }

        static {
            sKeys.put(0, "_all");
        }
    }

    /**
     * Also filled on first access. Its keys are the exact tag strings that getDataBinder compares
     * against, and its values are layout resource ids, so it inverts the branch checks above.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<>(14);

        private InnerLayoutIdLookup() {
        }

        static {
            // Every tag string here must match the one in the matching switch branch, or
            // getLayoutId and getDataBinder will disagree about that layout.
            sKeys.put("layout/action_list_row_0", R.layout.action_list_row);
            sKeys.put("layout/course_file_list_row_0", R.layout.course_file_list_row);
            sKeys.put("layout/fund_amount_row_0", R.layout.fund_amount_row);
            sKeys.put("layout/layout_actions_0", R.layout.layout_actions);
            sKeys.put("layout/layout_communication_0", R.layout.layout_communication);
            sKeys.put("layout/layout_course_files_0", R.layout.layout_course_files);
            sKeys.put("layout/layout_forgot_password_0", R.layout.layout_forgot_password);
            sKeys.put("layout/layout_ratings_0", R.layout.layout_ratings);
            sKeys.put("layout/layout_register_role_0", R.layout.layout_register_role);
            sKeys.put("layout/layout_register_submit_0", R.layout.layout_register_submit);
            sKeys.put("layout/layout_reset_password_0", R.layout.layout_reset_password);
            sKeys.put("layout/lesson_history_list_row_0", R.layout.lesson_history_list_row);
            sKeys.put("layout/lesson_list_row_0", R.layout.lesson_list_row);
            sKeys.put("layout/transaction_row_0", R.layout.transaction_row);
        }
    }
}
