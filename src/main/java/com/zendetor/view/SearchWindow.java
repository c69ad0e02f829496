/*
 * Builds a search popup that filters a list of annotation templates by name as the user types and
 * reports picks to an AnnotationEditView. Each text change stores the trimmed keyword. An empty
 * keyword restores the full list at once; otherwise SearchTask is queued on a single-thread
 * executor. The task matches names through pinyin conversion and posts the result list to
 * SearchHandler, which swaps it into the adapter on the handler's thread. Exit path points are
 * read from an asset at construction, grouped and handed to the adapter, and for the "special"
 * template also to the listener.
 */
package com.zendetor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zendetor.R;
import com.zendetor.adapter.SearchHistoryAdapter;
import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.bean.MarkPoint;
import com.zendetor.tool.AnimationUtils;
import com.zendetor.tool.ClickGuard;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.pinyin.PinyinConverter;
import com.zendetor.tool.pinyin.PinyinUtils;
import com.zendetor.tool.ui.UiHandler;
import com.zendetor.ui.callback.AnnotationEditView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchWindow implements AdapterView.OnItemClickListener {
    /**
     * After construction this is the caller's own list, not a copy; the adapter shows it while the
     * keyword is empty, and every search scans it.
     */
    private List<AnnotationTemplate> templates = new ArrayList<>();
    private View popView;
    private EditText searchEditText;
    private ListView historyListView;
    /**
     * Static, so all instances share one adapter: each constructor replaces it, and SearchHandler
     * updates whichever window was built last.
     */
    private static SearchHistoryAdapter searchAdapter;
    /**
     * Also static; holds the last result list posted through SearchHandler and is emptied by
     * release().
     */
    private static List<AnnotationTemplate> searchResults = new ArrayList<>();
    /**
     * Written on the UI thread in afterTextChanged and read on the executor thread when SearchTask
     * runs, so a queued task searches the latest keyword, not the one present when it was queued.
     */
    private String keyword;
    /**
     * get() returns null once the context is collected; show() checks for that, while the other
     * callers dereference it directly.
     */
    private WeakReference<Context> contextRef;

    /**
     * Set to null by release(); SearchTask checks for that before sending.
     */
    private SearchHandler handler;
    private AnnotationEditView listener;

    /**
     * One Runnable is reused for every query; it holds no state of its own and reads keyword when
     * it runs.
     */
    private SearchTask searchTask;
    /**
     * A single thread runs queued searches one at a time in submission order, so results are
     * posted in the order the searches were queued.
     */
    private ExecutorService executor;

    /**
     * Filled once by loadMarkPoints(); the adapter and getMarkPointGroups() share this same list
     * instance.
     */
    private ArrayList<ArrayList<MarkPoint>> markPointGroups = new ArrayList<>();

    /**
     * Call order matters: templates and listener must be set before initView() builds the adapter
     * from them, and the adapter must exist before setMarkPoints(). The handler is created with no
     * Looper argument, so it binds to the constructing thread's Looper and that thread must have
     * one.
     */
    public SearchWindow(Context context, List<AnnotationTemplate> annotationTemplates, AnnotationEditView listener) {
        contextRef = new WeakReference<>(context);
        handler = new SearchHandler();
        // clear() empties only the field's initial empty list; the next line replaces it with the
        // caller's list.
        this.templates.clear();
        this.templates = annotationTemplates;
        this.listener = listener;

        executor = Executors.newSingleThreadExecutor();
        searchTask = new SearchTask();

        initView();
        loadMarkPoints();
        searchAdapter.setMarkPoints(markPointGroups);
    }


    /**
     * Holds no reference to a window and works only through the static searchResults and
     * searchAdapter fields. A new Message() has what 0, which is the case handled here.
     */
    private static class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Empties the previous result list, which the adapter still holds, before the
                    // new list replaces it.
                    searchResults.clear();
                    searchResults = (List<AnnotationTemplate>) msg.obj;
                    searchAdapter.setTemplates(searchResults);
                    searchAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Runs on the executor thread. For a Chinese locale it matches against name, otherwise against
     * name_en. The keyword is first run through PinyinConverter (letters stay as they are) and then
     * matched as a pattern by matches(), so Chinese, pinyin and plain letters all find a name.
     */
    private synchronized List<AnnotationTemplate> search(String keyword) {
        List<AnnotationTemplate> results = new ArrayList<>();
        PinyinConverter pinyinConverter = PinyinConverter.getInstance();

        for (AnnotationTemplate template : templates) {
            String name;
            // The locale is checked for each template through contextRef.get(); the chosen name
            // field is what matches() compares against.
            if (CommonUtils.isChineseLanguage(contextRef.get())) {
                name = template.name;
            } else {
                name = template.name_en;
            }
            // The keyword is converted inside the loop, once per template; the converted string is
            // used as the regex pattern in matches().
            pinyinConverter.setInput(keyword.toString());
            String inputString = pinyinConverter.getResult();

            if (matches(inputString, name)) {
                results.add(template);
            }
        }
        return results;
    }

    // Splits the points into consecutive paths; neighbouring paths share their boundary point.
    private void groupMarkPoints(ArrayList<MarkPoint> markPoints) {
        // Group i covers indices groupNumbers[i] to groupNumbers[i + 1] inclusive, giving eight
        // groups: 0..8 holds nine points, 8..10 holds three, and so on up to 47..56. The input
        // therefore needs at least 57 points, or get() throws IndexOutOfBoundsException.
        int[] groupNumbers = {0, 8, 10, 15, 22, 38, 44, 47, 56};
        for (int i = 0; i < groupNumbers.length - 1; i++) {
            ArrayList<MarkPoint> group = new ArrayList<>();
            for (int j = groupNumbers[i]; j <= groupNumbers[i + 1]; j++) {
                group.add(markPoints.get(j));
            }
            markPointGroups.add(group);
        }
    }


    /**
     * Returns true when inputString, compiled as a case-insensitive regex, is found in a pinyin
     * form of name. Keywords under 10 characters are tried first against
     * PinyinUtils.toPinyin(name); then every keyword is tried against the PinyinConverter output
     * for name. It returns false when both strings are empty. Any exception, such as a
     * PatternSyntaxException from a keyword with an unbalanced bracket, is printed and counts as
     * no match.
     */
    private boolean matches(String inputString, String name) {
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(inputString)) {
            return false;
        }
        boolean result = false;
        try {
            if (inputString.length() < 10) {
                String namePinyin = PinyinUtils.toPinyin(name);
                Pattern pattern = Pattern.compile(inputString, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(namePinyin);
                if (matcher.find()) {
                    return true;
                }
            }
            // result is never set to true, so this branch always runs when the first check did not
            // return.
            if (!result) {
                PinyinConverter converter = PinyinConverter.getInstance();
                converter.setInput(name);

                String namePinyin = converter.getResult();

                Pattern pattern = Pattern.compile(inputString, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(namePinyin);
                if (matcher.find()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null-tolerant clear used by release().
     */
    private void clearList(List list) {
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Runs on the executor thread and sends a fresh Message whose obj is the result list.
     */
    class SearchTask implements Runnable {
        @Override
        public void run() {
            Message message = new Message();
            // search() is synchronized like release(), so each waits for the other to finish.
            message.obj = search(keyword);
            SearchHandler searchHandler = handler;
            if (searchHandler != null) { // null once release() has run
                searchHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickGuard.isRapidTap()) {
            return;
        }
        AnnotationTemplate clickedItem = (AnnotationTemplate) view.getTag(R.id.search_id);
        InputMethodManager inputMethodManager = (InputMethodManager) contextRef.get().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (null != listener) {
            listener.onTemplatePicked(clickedItem);
            // Only a template whose key is "special" also passes the exit path groups on; the tag
            // and its key must be non-null here.
            if (clickedItem.key.equals("special")) {
                listener.onPathsLoaded(markPointGroups);
            }
        }
    }

    /**
     * Inflates the popup with no parent, routes list clicks to this class and installs the adapter
     * with the full template list. A tap on the input shows the keyboard and notifies the listener
     * only when a listener is set.
     */
    private void initView() {
        popView = LayoutInflater.from(contextRef.get()).inflate(R.layout.layout_search_pop_window, null);
        searchEditText = popView.findViewById(R.id.search_edittext);
        historyListView = popView.findViewById(R.id.lv_search_history);
        historyListView.setOnItemClickListener(this);

        searchAdapter = new SearchHistoryAdapter(contextRef.get(), listener);
        searchAdapter.setTemplates(templates);
        historyListView.setAdapter(searchAdapter);

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    InputMethodManager imm = (InputMethodManager) contextRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEditText, 0);
                    listener.onSearchInputClicked();
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so whitespace-only input counts as empty and restores the
                // full list directly on the UI thread without a search.
                keyword = searchEditText.getText().toString().trim();
                if (keyword.length() <= 0) {
                    searchAdapter.setTemplates(templates);
                    searchAdapter.notifyDataSetChanged();
                } else {
                    // Several quick edits queue several runs of the shared task, each reading
                    // whatever keyword holds when it starts.
                    executor.execute(searchTask);
                }
            }
        });
    }

    /**
     * The adapter is reset first; setText("") then fires afterTextChanged with an empty keyword,
     * which sets the full list again. The scroll to the top is posted, so it runs after the list
     * has taken its new contents.
     */
    private void resetSearch() {
        searchAdapter.setTemplates(templates);
        searchAdapter.notifyDataSetChanged();
        UiHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != historyListView) {
                    historyListView.scrollTo(0, 0);
                    historyListView.setSelection(0);
                }
            }
        });
        searchEditText.setText("");
    }

    /**
     * Reads data/exit_path.json from the assets as a JSON array, converts each element to a
     * MarkPoint with Gson and groups them. On IOException the error is printed and markPointGroups
     * stays empty; the stream is closed in finally whether or not reading succeeded.
     */
    private void loadMarkPoints() {
        Gson gson = new Gson();
        InputStream inputStream = null;
        try {
            inputStream = contextRef.get().getAssets().open("data/exit_path.json");
            String exitPaths = CommonUtils.readStream(inputStream);
            JsonParser jsonParser = new JsonParser();
            JsonArray jsonArray = jsonParser.parse(exitPaths).getAsJsonArray();
            ArrayList<MarkPoint> markPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                MarkPoint newPoint = gson.fromJson(jsonArray.get(i), MarkPoint.class);
                markPoints.add(newPoint);
            }
            groupMarkPoints(markPoints);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order is: focus and keyboard, reset, widen the edit text from 0 to 230dp over 300 ms,
     * then grow the list from 0 to 220dp over 300 ms. onSearchShown is posted only after the width
     * animation has ended.
     */
    public void show() {
        searchEditText.setHint(CommonUtils.translate("search_hint"));
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        Context context = contextRef.get();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, 0);
        }
        resetSearch();

        AnimationUtils.animateWidth(searchEditText, 0, DensityUtil.dpToPx(230), 300).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AnimationUtils.animateHeight(historyListView, 0,
                        DensityUtil.dpToPx(220.0F), 300);
                // The 300 ms delay matches the duration of the height animation just started, so
                // onSearchShown fires about when the list has finished growing.
                UiHandler.getInstance().postDelayed(300, new Runnable() {
                    @Override
                    public void run() {
                        if (null!= listener) {
                            listener.onSearchShown();
                        }
                    }
                });
            }
        });
    }

    /**
     * This runs the show() sequence in reverse: the list collapses first, then the edit text
     * narrows, and onSearchHidden is posted after the collapse ends.
     */
    public void hide() {
        InputMethodManager imm = (InputMethodManager) contextRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        // The collapse starts from the list's current height, so a partly open list collapses from
        // where it is.
        AnimationUtils.animateHeight(historyListView, historyListView.getHeight(), 0, 300).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AnimationUtils.animateWidth(searchEditText, searchEditText.getWidth(), 0, 300);
                // The 300 ms delay matches the duration of the width animation just started.
                UiHandler.getInstance().postDelayed(300, new Runnable() {
                    @Override
                    public void run() {
                        if (null!= listener) {
                            listener.onSearchHidden();
                        }
                    }
                });
            }
        });
    }


    /**
     * The inflated popup root, for the caller to place.
     */
    public View getView() {
        return popView;
    }

    /**
     * Returns the live list, which release() empties.
     */
    public ArrayList<ArrayList<MarkPoint>> getMarkPointGroups() {
        return markPointGroups;
    }

    /**
     * After this call the listener, the lists and the handler are gone. The lists emptied here
     * include the caller's template list and the shared static results. It waits for a running
     * search, and a search still queued then finds no handler and sends nothing.
     */
    public synchronized void release() {
        listener = null;
        clearList(markPointGroups);
        clearList(searchResults);
        clearList(templates);
        handler = null;
    }
}
