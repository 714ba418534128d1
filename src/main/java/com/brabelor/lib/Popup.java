package com.brabelor.lib;

/**
 * 팝업 페이지 화면: Intent 의 data 페이지를 FreePangPang 과 같이 보여준다 (manifest 의 dialog 테마).
 */
public class Popup extends FreePangPang {
}
