package com.cydetec.router2;

import android.app.Activity;
import android.os.Bundle;
import android.app.Fragment;

import com.cydetec.router2.annotation.Param;
import com.cydetec.router2.table.RouteTable;
import com.cydetec.router2.table.RouteTableHelper;

import java.lang.reflect.Method;

/**
 * The route table of the test module "router-test", with its own targets.
 */
public class Router_testRouteTableHelper implements RouteTableHelper {

    @Override
    public void fillMapping(RouteTable table) {
        table.insert("routertest://page/detail", DetailActivity.class);
        table.insert("routertest://guarded/page", DetailActivity.class);
        table.insert("routertest://page/list", ListFragment.class);
        // Routes are named after the methods, so renaming a handler changes its URI and breaks the
        // tests that call it.
        for (Method method : Handlers.class.getDeclaredMethods()) {
            table.insert("routertest://handler/" + method.getName(), method);
        }
    }

    public static class DetailActivity extends Activity {
    }

    public static class ListFragment extends Fragment {
    }

    static class Handlers {
        static String sum(@Param("a") int a, @Param({"b", "bb"}) long b, @Param("label") String label) {
            return label + ":" + (a + b);
        }

        static boolean defaults(@Param("n") int n, @Param("flag") boolean flag, @Param("s") String s, Bundle unnamed) {
            return n == 0 && !flag && s == null && unnamed == null;
        }

        static void ask(@Param("callback") IRouterCallback callback, @Param("q") String q) {
            callback.callback("{\"q\":\"" + q + "\"}");
        }

        static String fail(@Param("why") String why) {
            throw new IllegalStateException(why);
        }
    }
}
