/*
 * Shows trip history as a list grouped by start date, newest first, with a trip count and money
 * total. Checking a preset radio button, or picking two dates and pressing the view button, calls
 * getHistoryNgay. That method builds a whole-day begin/end range, sends a GET through
 * RequestServer and parses the JSON reply into CuocHistoryModel objects for showHistory.
 * showHistory refills listHistotyFinal in place, because DayHistoryAdapter holds that same list
 * object, and hands the sectioned adapter a fresh section array. The loading dialog is shown when
 * each request starts and dismissed when its reply is handled.
 */
package it.mahd.taxidriver.history;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenritor.network.util.HttpParamsList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.android.segmented.SegmentedGroup;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayHistory extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "DayHistory";
    private static final String INTRO_XEM = "intro_xem";
    private static final String INTRO_CHOSE_TIME = "intro_chose_time";
    private static final String INTRO_BEGIN_TIME = "intro_begin_time";
    private static final String INTRO_END_TIME = "intro_end_time";
    private static final String INTRO_SUM = "intro_sum";
    private RecyclerView recList;
    /**
     * Each section stores the index in listHistotyFinal where its date group starts. The sectioned
     * adapter receives an array copy, so the sections must be set again after every change.
     */
    private List<SimpleSectionedRecyclerViewAdapter.Section> sections;

    private Dialog loadingDialog;

    private DayHistoryAdapter ca;
    /**
     * The same list object DayHistoryAdapter was built with. It is cleared and refilled, never
     * replaced, so the adapter sees new data after notifyDataSetChanged.
     */
    private List<CuocHistoryModel> listHistotyFinal;
    private RadioButton btnNgay;
    private RadioButton btnTuan;
    private RadioButton btnThang;
    private RadioButton btnKhac;
    private LinearLayout llSetTime;
    private Button btnSetStartTime;
    private Button btnSetEndTime;
    /**
     * Set only by the two date pickers, and reset to null when the custom-range button is
     * unchecked. Both must be set before the view button sends a request.
     */
    private Date beginDate, endDate;
    private Button btnXem;
    private SegmentedGroup segmentedGroup;
    private TextView txtSum;

    private SimpleSectionedRecyclerViewAdapter mSectionedAdapter;
    /**
     * Trips keyed by the Date parsed from TimeBegin. It is cleared and rebuilt on every non-empty
     * result.
     */
    public Map<Date, ArrayList<CuocHistoryModel>> ListCuocbyDate = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.day_history, container, false);
        recList = v.findViewById(R.id.cardList);
        txtSum = v.findViewById(R.id.txtSum);
        segmentedGroup = v.findViewById(R.id.segmented2);

        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        sections = new ArrayList<>();
        listHistotyFinal = new ArrayList<>();
        ca = new DayHistoryAdapter(listHistotyFinal);

        //This is the code to provide a sectioned list
        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];

        // Wraps ca together with the section layout and its text view id. The section array starts
        // empty and is replaced in showHistory.
        mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(getContext(), R.layout.section, R.id.section_text, ca);
        mSectionedAdapter.setSections(sections.toArray(dummy));

        //Apply this adapter to the RecyclerView
        recList.setAdapter(mSectionedAdapter);

        recList.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        btnNgay = v.findViewById(R.id.btnNgay);
        btnTuan = v.findViewById(R.id.btnTuan);
        btnThang = v.findViewById(R.id.btnThang);
        btnKhac = v.findViewById(R.id.btnKhac);
        llSetTime = v.findViewById(R.id.llSetTime);
        btnSetStartTime = v.findViewById(R.id.btnSetStartTime);
        btnXem = v.findViewById(R.id.btn_xem_history);
        // The button is checked before the listeners are attached further down, so this does not
        // fire a request. The first load is made explicitly at the end of the method instead.
        btnNgay.setChecked(true);
        llSetTime.setVisibility(View.GONE);
        btnSetStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void OnDateSet(DatePicker view, int year, int month, int day) {
                        // The picker's month counts from 0, hence the +1 in both the label and the
                        // parsed string. Picking day 5 of the third month gives month 2, so the
                        // text ends in "-3-5".
                        btnSetStartTime.setText(day + "/" + (month + 1) + "/" + year);
                        beginDate = Util.StringtoDate(year + "-" + (month + 1) + "-" + day);
                    }
                });
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
        btnSetEndTime = v.findViewById(R.id.btnSetEndTime);
        btnSetEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void OnDateSet(DatePicker view, int year, int month, int day) {
                        btnSetEndTime.setText(day + "/" + (month + 1) + "/" + year);
                        endDate = Util.StringtoDate(year + "-" + (month + 1) + "-" + day);
                    }
                });
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
        btnXem.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Both ends of the custom range are required. A request is sent only when
                // Util.differenceTwoDate returns less than 7; otherwise a toast is shown and
                // nothing is fetched.
                if (beginDate != null && endDate != null) {
                    if (Util.differenceTwoDate(beginDate, endDate) < 7) {
                        getHistoryNgay(beginDate, endDate);
                    } else {
                        Toast.makeText(getContext(), "Vui lòng chọn khoảng thời gian không quá 1 tuần.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getContext(), "Vui lòng chọn đầy đủ ngày bắt đầu và ngày kết thúc.", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnNgay.setOnCheckedChangeListener(this);
        btnTuan.setOnCheckedChangeListener(this);
        btnThang.setOnCheckedChangeListener(this);
        btnKhac.setOnCheckedChangeListener(this);
        loadingDialog = UtilView.getDialogLoadingDot(getContext());
        // Initial load of today's trips, since a null end is replaced by the current time.
        getHistoryNgay(Calendar.getInstance().getTime(), null);

        return v;
    }


    private List<DayHistoryModel> createList(int size) {

        List<DayHistoryModel> result = new ArrayList<DayHistoryModel>();
        for (int i = 1; i <= size; i++) {
            DayHistoryModel ci = new DayHistoryModel();
            ci.setTime("18/04/2017 11:32");
            ci.setPhone("0900000000");
            ci.setDistance(100.0);
            ci.setMoney(50000.0);

            result.add(ci);

        }

        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking also fires this listener, so each preset requests only for the newly checked
        // button, from its start date up to now. The custom button only shows or hides the date
        // row. Unchecking it clears both chosen dates and resets the labels, so an old range is
        // not reused later.
        switch (buttonView.getId()) {
            case R.id.btnNgay:
                if (isChecked) {
                    getHistoryNgay(Calendar.getInstance().getTime(), null);
                }
                break;
            case R.id.btnTuan:
                if (isChecked) {
                    getHistoryNgay(Util.getFirstDayOfWeek(), null);
                }
                break;
            case R.id.btnThang:
                if (isChecked) {
                    getHistoryNgay(Util.getFirstDayOfMonth(), null);
                }
                break;
            case R.id.btnKhac:
                if (isChecked) {
                    llSetTime.setVisibility(View.VISIBLE);
                } else {
                    llSetTime.setVisibility(View.GONE);
                    beginDate = null;
                    endDate = null;
                    btnSetStartTime.setText("Bắt đầu");
                    btnSetEndTime.setText("Kết thúc");

                }
                break;
        }
    }

    /**
     * Casts the hosting activity's application, so the fragment must be attached when this is
     * called.
     */
    public DDApplication getApp() {
        return (DDApplication) getActivity().getApplication();
    }

    /**
     * Widens the range to whole days. The start becomes that date's 00:00:00 and the end that
     * date's 23:59:59. A start and end on the same day D give begin "D T00:00:00" and end "D
     * T23:59:59" (written without the space). The token goes in params and the range in
     * paramsDefine.
     */
    private void getHistoryNgay(Date from, Date to) {
        loadingDialog.show();
        // A null end means up to the current moment. The presets and the initial load rely on
        // this.
        if (to == null) {
            to = Calendar.getInstance().getTime();
        }
        // SimpleDateFormat uses the device's default time zone, so each bound is the local
        // calendar day of its Date.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        String valueFrom = simpleFormat.format(from) + "T00:00:00";
        simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        String valueTo = simpleFormat.format(to) + "T23:59:59";

        HttpParamsList params = new HttpParamsList();
        params.put("token", getApp().Token.getValue());
        HttpParamsList paramsDefine = new HttpParamsList();
        paramsDefine.put("begin", valueFrom);
        paramsDefine.put("end", valueTo);

        RequestServer task = new RequestServer(RequestServer.GET,
                params,
                null,
                paramsDefine,
                new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String response) {
                        Log.d(TAG, "ket qua request la :" + response);
                        // A null reply only closes the dialog and leaves the previous list on
                        // screen. A reply that fails to parse is handled as an empty result, which
                        // hides the list and shows a toast.
                        if (response != null) {
                            try {
                                Gson gson = new Gson();
                                java.lang.reflect.Type type = new TypeToken<ArrayList<CuocHistoryModel>>() {
                                }.getType();
                                ArrayList<CuocHistoryModel> cuocResponse = gson.fromJson(response, type);
                                showHistory(cuocResponse);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showHistory(new ArrayList<CuocHistoryModel>());
                            }
                        } else {
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }

                    }
                });
        // Uses the thread pool instead of AsyncTask's default serial executor, so requests started
        // by quick button changes are not queued one behind another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getHistory(getContext()));
    }

    /**
     * Groups the trips by start date and sums Money. It then flattens the groups newest first into
     * listHistotyFinal, adding a section at the index where each group's first trip lands. Two
     * trips on day A and one on a later day B give [B1, A-later, A-earlier], with sections at 0
     * and 1.
     */
    private void showHistory(ArrayList<CuocHistoryModel> cuocInfoHistory) {
        if (cuocInfoHistory.size() > 0) {
            recList.setVisibility(View.VISIBLE);
            txtSum.setVisibility(View.VISIBLE);
            //tạo hash và value là array,, mỗi lần dựa váo key thêm value vào array
            ListCuocbyDate.clear();
            double sum = 0;
            for (CuocHistoryModel bookModel : cuocInfoHistory) {
                // The parsed Date is the map key, so trips share a group only when
                // UtilView.StringToDate returns equal Date values for them.
                if (ListCuocbyDate.get(UtilView.StringToDate(bookModel.getTimeBegin())) == null) {
                    ArrayList<CuocHistoryModel> histories = new ArrayList<CuocHistoryModel>();
                    histories.add(bookModel);
                    ListCuocbyDate.put(UtilView.StringToDate(bookModel.getTimeBegin()), histories);
                } else {
                    ListCuocbyDate.get(UtilView.StringToDate(bookModel.getTimeBegin())).add(bookModel);
                }
                sum += bookModel.getMoney();

            }
            List<Date> keyList = new ArrayList<Date>(ListCuocbyDate.keySet());
            listHistotyFinal.clear();
            sections.clear();

            if (keyList.size() > 0) {

                // Reverse order puts the latest date first. Each group is then sorted latest start
                // first with HistoryComparator.
                Collections.sort(keyList, Collections.<Date>reverseOrder(new DayHistory.DateComparator()));
                for (Date key : keyList) {
                    List<CuocHistoryModel> value = ListCuocbyDate.get(key);
                    Collections.sort(value, Collections.<CuocHistoryModel>reverseOrder(new DayHistory.HistoryComparator()));
                    if ((value != null) && (value.size() > 0)) {
                        // The section position is the list size before this group's rows are
                        // added, which is the index of the group's first row.
                        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(listHistotyFinal.size(), "Ngày " + UtilView.getCurentTime_Date().format(key)));
                        for (CuocHistoryModel row : value) {
                            listHistotyFinal.add(row);
                        }
                    }

                }

                Log.d(TAG, "so phan tu co: ");

                //This is the code to provide a sectioned list
                SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
                // The inner adapter is notified for the refilled list, then the wrapper gets the
                // new section array and is notified too, so rows and headers stay in step.
                ca.notifyDataSetChanged();
                mSectionedAdapter.setSections(sections.toArray(dummy));
                mSectionedAdapter.notifyDataSetChanged();
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // The count and sum cover the whole response, not a single date group.
                txtSum.setText(cuocInfoHistory.size() + " Cuốc, " + UtilView.getFormatNumble().format(sum) + " đồng");
            }
        } else {
            // An empty result hides the list and the total rather than clearing their contents.
            recList.setVisibility(View.GONE);
            txtSum.setVisibility(View.GONE);
            Toast.makeText(getContext(), "Không có dữ liệu trong thời gian trên.",
                    Toast.LENGTH_LONG).show();
        }
        loadingDialog.dismiss();
    }

    /**
     * Natural Date order. The call site reverses it to put the newest first.
     */
    class DateComparator implements Comparator<Date> {
        @Override
        public int compare(Date date, Date date2) {
            return date.compareTo(date2);
        }
    }

    /**
     * Orders trips by TimeBegin parsed with UtilView.StringToDate4, a different parser from the
     * one that builds the grouping keys.
     */
    public class HistoryComparator implements Comparator<CuocHistoryModel> {
        @Override
        public int compare(CuocHistoryModel cuoc1, CuocHistoryModel cuoc2) {
            Date date1 = UtilView.StringToDate4(cuoc1.getTimeBegin());
            Date date2 = UtilView.StringToDate4(cuoc2.getTimeBegin());
            return date1.compareTo(date2);
        }
    }


}
