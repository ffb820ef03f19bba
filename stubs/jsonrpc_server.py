#!/usr/bin/env python3
"""Stand-in for the app's JSON-RPC 2.0 server (a Zabbix-style API at http://{rpc,jsonrpc}.example:10351//api_jsonrpc.php),
which can't be had. Listens on 127.0.0.1:10351, any path; state in memory.

Methods: user.login (user + password -> token that every other call must carry as "auth"),
host.create/get/update/delete (hosts with host name, inventory, tags, groups), action.update (the message of
action 7 = SMS, 8 = e-mail), user.update (the user's e-mail media). Host 10084 ("Zabbix server") holds the
trigger: setting its inventory "tag" to "1111" runs action 7, to "2222" runs action 8, one second later, as
Zabbix's escalator would. The SMS and mail gateways are stood in for by the outbox file target/outbox.txt:
one line per message, tab-separated: time, channel (sms|mail), recipient, text.
"""
import json, os, secrets, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

USERS = {"Admin": ("1", "zabbix")}
OUTBOX = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "target", "outbox.txt")
TRIGGER_HOST, TRIGGER_ACTIONS = "10084", {"1111": "7", "2222": "8"}
lock = threading.Lock()
tokens = set()
hosts = {TRIGGER_HOST: {"hostid": TRIGGER_HOST, "host": "Zabbix server", "name": "Zabbix server", "status": "0",
                        "groups": [{"groupid": "4"}], "inventory": {}, "tags": []}}
actions = {"7": {"subject": "", "message": "", "mediatypeid": "34"}, "8": {"subject": "", "message": "", "mediatypeid": "1"}}
medias = {}  # (userid, mediatypeid) -> [sendto]


class ApiError(Exception):
    def __init__(self, code, message, data):
        self.error = {"code": code, "message": message, "data": data}


def invalid(data):
    return ApiError(-32602, "Invalid params.", data)


def no_object():
    return ApiError(-32500, "Application error.", "No permissions to referred object or it does not exist!")


def deliver(channel, to, text):
    os.makedirs(os.path.dirname(OUTBOX), exist_ok=True)
    with open(OUTBOX, "a", encoding="utf-8") as f:
        f.write("%s\t%s\t%s\t%s\n" % (time.strftime("%Y-%m-%d %H:%M:%S"), channel, to, " ".join(text.split())))


def run_action(actionid):
    with lock:
        a = dict(actions[actionid])
        mails = list(medias.get(("1", "1"), []))
    if a["mediatypeid"] == "34":  # SMS gateway script: number in {ALERT.SUBJECT}
        deliver("sms", a["subject"], a["message"])
    else:
        for to in mails:
            deliver("mail", to, "[%s] %s" % (a["subject"], a["message"]))


def by_name(name):
    return next((h for h in hosts.values() if h["host"] == name), None)


def set_name(h, name):
    other = by_name(name)
    if other is not None and other is not h:
        raise invalid('Host with the same name "%s" already exists.' % name)
    h["host"] = name


def set_fields(h, p):
    if "host" in p:
        set_name(h, str(p["host"]))
    h["name"] = p.get("name", h.get("name") or h["host"])
    for k in ("groups", "tags"):
        if k in p:
            h[k] = p[k]
    if isinstance(p.get("inventory"), dict):
        fired = p["inventory"].get("tag") if h["hostid"] == TRIGGER_HOST else None
        h["inventory"].update({k: "" if v is None else str(v) for k, v in p["inventory"].items()})
        if fired in TRIGGER_ACTIONS:
            threading.Timer(1.0, run_action, [TRIGGER_ACTIONS[fired]]).start()


def pick(obj, spec):
    return dict(obj) if spec == "extend" else {k: obj.get(k, "") for k in (spec if isinstance(spec, list) else [spec])}


def like(value, needle):
    return str(needle).lower() in str(value).lower()


def host_get(p):
    out = []
    for h in sorted(hosts.values(), key=lambda h: int(h["hostid"])):
        if any(str(h.get(k, "")) not in [str(x) for x in (v if isinstance(v, list) else [v])] for k, v in (p.get("filter") or {}).items()):
            continue
        if any(not like(h["inventory"].get(k, ""), v) for k, v in (p.get("searchInventory") or {}).items()):
            continue
        out_spec = p.get("output", "extend")
        r = {k: h[k] for k in ("hostid", "host", "name", "status")} if out_spec == "extend" else dict(pick(h, out_spec), hostid=h["hostid"])
        if "selectInventory" in p:
            r["inventory"] = pick(h["inventory"], p["selectInventory"])
        if "selectTags" in p:
            r["tags"] = [pick(t, p["selectTags"]) for t in h["tags"]]
        out.append(r)
    return out


def call(method, p, auth):
    if method == "user.login":
        user = USERS.get(p.get("user"))
        if not user or user[1] != p.get("password"):
            raise invalid("Incorrect user name or password or account is temporarily blocked.")
        token = secrets.token_hex(16)
        tokens.add(token)
        return token
    if auth not in tokens:
        raise invalid("Not authorised.")
    if method == "host.create":
        if not p.get("host"):
            raise invalid('Invalid parameter "/1": the parameter "host" is missing.')
        hid = str(max(int(i) for i in hosts) + 1)
        h = {"hostid": hid, "host": "", "name": "", "status": "0", "groups": [], "inventory": {}, "tags": []}
        set_fields(h, p)
        hosts[hid] = h
        return {"hostids": [hid]}
    if method == "host.get":
        return host_get(p)
    if method == "host.update":
        h = hosts.get(str(p.get("hostid")))
        if h is None:
            raise no_object()
        set_fields(h, p)
        return {"hostids": [h["hostid"]]}
    if method == "host.delete":
        ids = [str(i) for i in (p if isinstance(p, list) else [p])]
        if not ids or any(i not in hosts for i in ids):
            raise no_object()
        for i in ids:
            del hosts[i]
        return {"hostids": ids}
    if method == "action.update":
        a = actions.get(str(p.get("actionid")))
        if a is None:
            raise no_object()
        for op in p.get("operations", []):
            a.update({k: str(v) for k, v in op.get("opmessage", {}).items() if k in a})
        return {"actionids": [str(p["actionid"])]}
    if method == "user.update":
        uid = str(p.get("userid"))
        if uid not in [u[0] for u in USERS.values()]:
            raise no_object()
        for m in p.get("user_medias", []):
            to = m.get("sendto")
            medias[(uid, str(m.get("mediatypeid")))] = to if isinstance(to, list) else [to]
        return {"userids": [uid]}
    raise ApiError(-32601, "Method not found.", 'Incorrect method "%s".' % method)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            req = json.loads(body)
        except ValueError:
            return self.reply({"jsonrpc": "2.0", "error": {"code": -32700, "message": "Parse error", "data": "Invalid JSON."}, "id": None})
        reply = {"jsonrpc": "2.0", "id": req.get("id")}
        try:
            with lock:
                reply["result"] = call(req.get("method"), req.get("params") or {}, req.get("auth"))
        except ApiError as e:
            reply["error"] = e.error
        sys.stdout.write("%s %s\n" % (req.get("method"), "error: " + reply["error"]["data"] if "error" in reply else "ok"))
        sys.stdout.flush()
        self.reply(reply)

    def reply(self, obj):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 10351), Handler).serve_forever()
