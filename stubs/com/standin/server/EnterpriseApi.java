// Stand-in for the app's HTTP backend, one area of AppBackendServer: companies, departments and members, the organisation, account changes in the company.
// Companies are added through addCompany / addDepartment / addMember (and by a registration that names a company);
// each has a top level (an orgId like its departments) whose creator is its administrator. Every path needs a live
// access token of a member of the company it reads (else 203 / 601):
//   POST /enterprise_address_list      {username}: the top level of the caller's company [{type 0, orgId, orgName}];
//                                      {orgId}: the departments (type 0) then the members (type 1) directly in it;
//                                      {userInfoId}: that member, one object
//   POST /enterprise_address_query     {searchName, companyId}: the company's members whose name or number holds it
//   POST /enterprise_address_info      {companyId}: {companyId, companyName, createUser, username (of the creator)}
//   POST /enterprise_address_quit      {companyId, mobilephone, smsValidCode}: the caller leaves the company (not its creator)
//   POST /enterprise_address_disband   {companyId, mobilephone, smsValidCode}: the creator removes the company
//   POST /my_organize_list             {username}: the caller's departments; {orgId}: the members of that department
//   POST /my_organize_colleague        {username, searchName}: the members of the caller's departments whose name holds it
// A member row carries type 1, userInfoId and username (the account), nickname, mobilephone (the account's number), job,
// orgId, orgName, companyId, companyName, orgNameList (all of the member's departments), and the email, employmentNo,
// imgUrl and seniorManager (1 or 0) that addMember was given. Quit and disband take the number's last SMS code (622/623).
// The login result and the profile carry the user's company (and his email, employmentNo, seniorManager) through
// addCompanyFields; the account's own change, /enterprise_address_changeMobilephone, is served by AppBackendServer.
package com.standin.server;

import static com.standin.server.AppBackendServer.orKeep;
import static com.standin.server.AppBackendServer.result;
import static com.standin.server.AppBackendServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EnterpriseApi implements AppBackendServer.Area {
    private static final List<String> PATHS = Arrays.asList("/enterprise_address_list", "/enterprise_address_query",
            "/enterprise_address_info", "/enterprise_address_quit", "/enterprise_address_disband", "/my_organize_list",
            "/my_organize_colleague");
    private final AppBackendServer backend;
    /** orgId -> department (a company's top level included), in the order added */
    private final Map<String, Dept> depts = new LinkedHashMap<String, Dept>();
    /** username -> the details addMember was given */
    private final Map<String, Details> details = new LinkedHashMap<String, Details>();
    private int nextId = 100;

    EnterpriseApi(AppBackendServer backend) {
        this.backend = backend;
    }

    private static class Company {
        final int id;
        final String name;
        final String creator;
        final long createdAt = System.currentTimeMillis();

        Company(int id, String name, String creator) {
            this.id = id;
            this.name = name;
            this.creator = creator;
        }
    }

    private static class Details {
        final String email;
        final String employmentNo;
        final String imgUrl;
        final boolean seniorManager;

        Details(String email, String employmentNo, String imgUrl, boolean seniorManager) {
            this.email = email;
            this.employmentNo = employmentNo;
            this.imgUrl = imgUrl;
            this.seniorManager = seniorManager;
        }
    }

    private static class Dept {
        final String orgId;
        final String name;
        final Company company;
        final List<Dept> children = new ArrayList<Dept>();
        /** username -> job title */
        final Map<String, String> members = new LinkedHashMap<String, String>();

        Dept(String orgId, String name, Company company) {
            this.orgId = orgId;
            this.name = name;
            this.company = company;
        }
    }

    /** Adds a company; its creator is its administrator and a member of its top level. Returns the top level's orgId. */
    public synchronized String addCompany(String name, String creator) {
        Company company = new Company(nextId++, name, creator);
        Dept top = new Dept(String.valueOf(nextId++), name, company);
        depts.put(top.orgId, top);
        top.members.put(creator, null);
        return top.orgId;
    }

    /** Adds a department under a department or a company's top level; returns its orgId. */
    public synchronized String addDepartment(String parentOrgId, String name) {
        Dept parent = depts.get(parentOrgId);
        Dept dept = new Dept(String.valueOf(nextId++), name, parent.company);
        parent.children.add(dept);
        depts.put(dept.orgId, dept);
        return dept.orgId;
    }

    /** Adds an account to a department with its job title. */
    public synchronized void addMember(String orgId, String username, String job) {
        depts.get(orgId).members.put(username, job);
    }

    /** Adds an account to a department with its job title and the details the directory shows of him (any may be null). */
    public synchronized void addMember(String orgId, String username, String job, String email, String employmentNo,
            String imgUrl, boolean seniorManager) {
        addMember(orgId, username, job);
        details.put(username, new Details(email, employmentNo, imgUrl, seniorManager));
    }

    @Override
    public synchronized JsonObject reply(String path, AppBackendServer.Request request) {
        if (!PATHS.contains(path)) {
            return null;
        }
        String caller = request.caller;
        if (caller == null) {
            return result("203", "token invalid", null);
        }
        JsonObject json = request.json;
        List<Dept> mine = departmentsOf(caller, null);
        Company company = mine.isEmpty() ? null : mine.get(0).company;
        if (string(json, "companyId") != null) {
            company = companyOf(caller, string(json, "companyId"));
        }
        if ("/enterprise_address_list".equals(path) || "/my_organize_list".equals(path)) {
            return list(caller, json, "/my_organize_list".equals(path), mine, company);
        }
        if ("/enterprise_address_query".equals(path) || "/my_organize_colleague".equals(path)) {
            return search(orKeep(string(json, "searchName"), ""), "/my_organize_colleague".equals(path) ? mine : all(company));
        }
        if (company == null) {
            return result("601", "no such company", null);
        }
        if ("/enterprise_address_info".equals(path)) {
            JsonObject body = new JsonObject();
            body.addProperty("companyId", company.id);
            body.addProperty("companyName", company.name);
            body.addProperty("companyShortName", company.name);
            body.addProperty("createUser", backend.name(company.creator));
            body.addProperty("username", company.creator);
            body.addProperty("createTime", String.valueOf(company.createdAt));
            return result("200", "ok", body);
        }
        return leave(caller, json, company, "/enterprise_address_disband".equals(path));
    }

    /** A department's content, the user's departments, one member, or the top level of the caller's company. */
    private JsonObject list(String caller, JsonObject json, boolean organize, List<Dept> mine, Company company) {
        String orgId = string(json, "orgId");
        String userInfoId = string(json, "userInfoId");
        JsonArray list = new JsonArray();
        if (orgId != null) {
            Dept dept = depts.get(orgId);
            if (dept == null || departmentsOf(caller, dept.company).isEmpty()) {
                return result("601", "no such department", null);
            }
            for (Dept child : organize ? new ArrayList<Dept>() : dept.children) {
                list.add(department(child));
            }
            for (String member : dept.members.keySet()) {
                list.add(member(dept, member));
            }
        } else if (userInfoId != null) {
            for (Dept dept : all(company)) {
                if (dept.members.containsKey(userInfoId)) {
                    return ok(member(dept, userInfoId));
                }
            }
            return result("601", "no such member", null);
        } else if (organize) {
            for (Dept dept : mine) {
                list.add(department(dept));
            }
        } else if (company != null) {
            list.add(department(all(company).get(0)));
        }
        return ok(list);
    }

    /** The members of these departments whose name or number holds the key, each once. */
    private JsonObject search(String key, List<Dept> in) {
        List<String> found = new ArrayList<String>();
        JsonArray list = new JsonArray();
        for (Dept dept : in) {
            for (String member : dept.members.keySet()) {
                String name = orKeep(backend.name(member), "");
                if (!key.isEmpty() && !found.contains(member) && (name.contains(key) || member.contains(key))) {
                    found.add(member);
                    list.add(member(dept, member));
                }
            }
        }
        return ok(list);
    }

    /** A member other than the administrator leaves; the administrator disbands. Both after the number's SMS code. */
    private JsonObject leave(String caller, JsonObject json, Company company, boolean disband) {
        if (disband != caller.equals(company.creator)) {
            return result("601", disband ? "only the administrator disbands" : "the administrator disbands", null);
        }
        JsonObject checked = backend.checkOtp(json, true);
        if (!"200".equals(checked.get("code").getAsString())) {
            return checked;
        }
        for (Dept dept : all(company)) {
            dept.members.remove(caller);
            if (disband) {
                depts.remove(dept.orgId);
            }
        }
        return result("200", "ok", new JsonObject());
    }

    /** The fields the login result and the user's profile carry of the user's company (none where he has no company). */
    synchronized void addCompanyFields(String username, JsonObject body) {
        List<Dept> theirs = departmentsOf(username, null);
        Dept first = theirs.isEmpty() ? null : theirs.get(0);
        body.addProperty("companyId", first == null ? 0 : first.company.id);
        body.addProperty("organizeId", first == null ? 0 : Integer.parseInt(first.orgId));
        if (first != null) {
            body.addProperty("manager", username.equals(first.company.creator) ? "1" : "0");
            body.addProperty("companyName", first.company.name);
            body.addProperty("orgName", first.name);
            String job = null;
            for (Dept dept : theirs) { // the job addMember gave, not the creator's top level
                job = job != null ? job : dept.members.get(username);
            }
            body.addProperty("job", job);
            body.add("orgNameList", names(theirs));
            addDetails(username, body);
        }
    }

    /** The departments of the company, its top level first (none where it is null). */
    private List<Dept> all(Company company) {
        return company == null ? new ArrayList<Dept>() : departmentsOf(null, company);
    }

    /** The departments of a company (every company where null) that have the user as a member (any member where null). */
    private List<Dept> departmentsOf(String username, Company company) {
        List<Dept> found = new ArrayList<Dept>();
        for (Dept dept : depts.values()) {
            if ((company == null || dept.company == company) && (username == null || dept.members.containsKey(username))) {
                found.add(dept);
            }
        }
        return found;
    }

    /** The company of this id that has the user as a member, or null. */
    private Company companyOf(String username, String companyId) {
        for (Dept dept : departmentsOf(username, null)) {
            if (String.valueOf(dept.company.id).equals(companyId)) {
                return dept.company;
            }
        }
        return null;
    }

    private JsonObject department(Dept dept) {
        JsonObject row = new JsonObject();
        row.addProperty("type", 0);
        row.addProperty("orgId", dept.orgId);
        row.addProperty("orgName", dept.name);
        row.addProperty("companyId", dept.company.id);
        row.addProperty("companyName", dept.company.name);
        return row;
    }

    private JsonObject member(Dept dept, String username) {
        JsonObject row = department(dept);
        row.addProperty("type", 1);
        row.addProperty("userInfoId", username);
        row.addProperty("username", username);
        row.addProperty("nickname", backend.name(username));
        row.addProperty("realname", backend.name(username));
        row.addProperty("job", dept.members.get(username));
        row.add("orgNameList", names(departmentsOf(username, dept.company)));
        row.addProperty("mobilephone", backend.mobile(username));
        row.addProperty("imgUrl", details.containsKey(username) ? details.get(username).imgUrl : null);
        addDetails(username, row);
        return row;
    }

    /** The member's email, employee number and senior-manager mark (1 or 0), as the member row and the profile carry them. */
    private void addDetails(String username, JsonObject body) {
        Details given = details.get(username);
        body.addProperty("email", given == null ? null : given.email);
        body.addProperty("employmentNo", given == null ? null : given.employmentNo);
        body.addProperty("seniorManager", given != null && given.seniorManager ? 1 : 0);
    }

    private static JsonArray names(List<Dept> list) {
        JsonArray names = new JsonArray();
        for (Dept dept : list) {
            names.add(dept.name);
        }
        return names;
    }

    /** A 200 reply whose body is a list or an object. */
    private static JsonObject ok(JsonElement body) {
        JsonObject reply = result("200", "ok", null);
        reply.add("body", body);
        return reply;
    }
}
