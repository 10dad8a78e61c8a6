package com.dradavel.haoyunlai;

import android.graphics.PointF;

/**
 * 계측 결과 수신을 위한 콜백 함수.
 * User has to implement this callback to receive result of each measurement.
 */
public interface ResultCallback {

    /**
     * 계측 결과 획득 성공 (데이터는 Store에서 획득) 하였을 때 호출된다.
     * Call when User measured. Returned data is stored to Store.
     */
    public void onSuccess();


	/**
	 * 체온 계측 3점결과 획득시에 호출된다.
	 * Call when User measure BBT and receive that fomula for calculate.
	 * @param text the decoded text
	 * @param points 計測３点のデータ　measured basal body temp and day.
	 */
	public void onPointsReceived(String text, PointF[] points);

    /**
     * 계측 결과 획득에 실패하였을 때 호출된다.
     * Call when result retrieve is failure.
     */
    public void onFailure();

}
