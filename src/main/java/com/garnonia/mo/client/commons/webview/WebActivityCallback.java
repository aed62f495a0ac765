/*
 * Declares an object that accepts a Callback through setCallback. The Callback carries requests to
 * finish, change the title, show or hide menus and set home titles.
 */
package com.garnonia.mo.client.commons.webview;

public interface WebActivityCallback {
    public interface Callback {

        void onFinish();

        void onChangeTitle(String title);

        void showMenu(String text, String eventName);

        void hideMenu();

        void showcontactmenu();
        void hidecontactmenu();

        void setHomeTitle(String leftTitle, String leftStr, String rightTitle,String rightStr);


    }

    /**
     * Every method here does nothing. This gives a non-null default that a holder can keep in
     * place of null and call without checks.
     */
    static final Callback EMPTY_INSTANCE = new Callback() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onChangeTitle(String title) {
        }

        @Override
        public void showMenu(String text, String eventName) {
        }

        @Override
        public void hideMenu() {
        }


        @Override
        public void showcontactmenu() {
        }

        @Override
        public void hidecontactmenu() {

        }

        @Override
        public void setHomeTitle(String leftTitle, String leftStr, String rightTitle,String rightStr) {

        }



    };

    void setCallback(Callback callback);
}
